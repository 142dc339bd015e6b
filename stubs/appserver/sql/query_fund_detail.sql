-- Stand-in for the application server ("应用中心"), which can't be had: a fund's entries from abegindate to aenddate (exclusive), each with the balance after it
select * from (select m.ID, m.INOUTDATE as BILLDATE, m.INOUTDATE, m.SUMMARY, m.INMONEY, m.OUTMONEY, f.FUNDNAME,
  f.BEGINMONEY + sum(coalesce(m.INMONEY, 0) - coalesce(m.OUTMONEY, 0)) over (order by m.INOUTDATE, m.ID) as ENDMONEY
  from moneyitem m join funditem f on f.ID = m.FUNDID where cast(m.FUNDID as varchar) = :afundid and m.INOUTDATE < cast(:aenddate as timestamp) {ASqlWhere} {ASqlWhere2}) d
where d.INOUTDATE >= cast(:abegindate as timestamp) order by d.INOUTDATE, d.ID
