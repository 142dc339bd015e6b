-- Stand-in for the application server ("应用中心"), which can't be had: funds over a period (ASqlWhere spliced, alias f)
select f.ID as FUNDID, f.FUNDNAME, f.BEGINMONEY,
  coalesce((select sum(m.INMONEY) from moneyitem m where m.FUNDID = f.ID and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < dateadd(day, 1, cast(:aenddate as timestamp))), 0) as INMONEY,
  coalesce((select sum(m.OUTMONEY) from moneyitem m where m.FUNDID = f.ID and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < dateadd(day, 1, cast(:aenddate as timestamp))), 0) as OUTMONEY,
  f.ENDMONEY from funditem f where 1 = 1 {ASqlWhere} {ASqlWhere2} order by f.ID
