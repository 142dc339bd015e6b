-- Stand-in for the application server ("应用中心"), which can't be had: money per fund from aBeginDate to aEndDate (exclusive), with the balances before and after
-- and their direction (借 above 0, 贷 below, 平 at 0); aWhere spliced
select FUNDID, FUNDNAME, INCOUNT, OUTCOUNT, INMONEY, OUTMONEY, BEGINMONEY, BEGINMONEY + INMONEY - OUTMONEY as ENDMONEY,
  case sign(BEGINMONEY) when 1 then '借' when -1 then '贷' else '平' end as BEGINIOTYPE,
  case sign(BEGINMONEY + INMONEY - OUTMONEY) when 1 then '借' when -1 then '贷' else '平' end as ENDIOTYPE
from (select f.ID as FUNDID, f.FUNDNAME, cast(count(case when m.INMONEY > 0 then 1 end) as int) as INCOUNT,
  cast(count(case when m.OUTMONEY > 0 then 1 end) as int) as OUTCOUNT, coalesce(sum(m.INMONEY), 0) as INMONEY, coalesce(sum(m.OUTMONEY), 0) as OUTMONEY,
  f.BEGINMONEY + coalesce((select sum(coalesce(p.INMONEY, 0) - coalesce(p.OUTMONEY, 0)) from moneyitem p where p.FUNDID = f.ID and p.INOUTDATE < cast(:aBeginDate as timestamp)), 0) as BEGINMONEY
from funditem f left join moneyitem m on m.FUNDID = f.ID and m.INOUTDATE >= cast(:aBeginDate as timestamp) and m.INOUTDATE < cast(:aEndDate as timestamp)
where 1 = 1 {aWhere} group by f.ID, f.FUNDNAME, f.BEGINMONEY) s order by FUNDID
