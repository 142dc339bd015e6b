-- Stand-in for the application server ("应用中心"), which can't be had: funds from abegindate to aenddate (exclusive), with the balances before and after
-- (ASqlWhere spliced, alias f)
select FUNDID, FUNDNAME, BEGINMONEY, INMONEY, OUTMONEY, BEGINMONEY + INMONEY - OUTMONEY as ENDMONEY from (select f.ID as FUNDID, f.FUNDNAME,
  f.BEGINMONEY + coalesce((select sum(coalesce(m.INMONEY, 0) - coalesce(m.OUTMONEY, 0)) from moneyitem m where m.FUNDID = f.ID and m.INOUTDATE < cast(:abegindate as timestamp)), 0) as BEGINMONEY,
  coalesce((select sum(m.INMONEY) from moneyitem m where m.FUNDID = f.ID and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < cast(:aenddate as timestamp)), 0) as INMONEY,
  coalesce((select sum(m.OUTMONEY) from moneyitem m where m.FUNDID = f.ID and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < cast(:aenddate as timestamp)), 0) as OUTMONEY
  from funditem f where 1 = 1 {ASqlWhere} {ASqlWhere2}) s order by FUNDID
