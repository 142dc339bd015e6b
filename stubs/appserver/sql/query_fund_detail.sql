-- Stand-in for the application server ("应用中心"), which can't be had: a fund's entries over a period
select m.ID, m.INOUTDATE, m.SUMMARY, m.INMONEY, m.OUTMONEY, f.FUNDNAME,
  f.BEGINMONEY + coalesce(sum(m.INMONEY - m.OUTMONEY) over (order by m.INOUTDATE, m.ID), 0) as ENDMONEY
from moneyitem m join funditem f on f.ID = m.FUNDID where cast(m.FUNDID as varchar) = :afundid
  and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < dateadd(day, 1, cast(:aenddate as timestamp)) {ASqlWhere} {ASqlWhere2} order by m.INOUTDATE, m.ID
