-- Stand-in for the application server ("应用中心"), which can't be had: daily money per fund (aWhere spliced)
select f.ID as FUNDID, f.FUNDNAME, cast(count(case when m.INMONEY > 0 then 1 end) as int) as INCOUNT,
  cast(count(case when m.OUTMONEY > 0 then 1 end) as int) as OUTCOUNT, coalesce(sum(m.INMONEY), 0) as INMONEY, coalesce(sum(m.OUTMONEY), 0) as OUTMONEY,
  f.BEGINMONEY, f.ENDMONEY, '' as BEGINIOTYPE, '' as ENDIOTYPE
from funditem f left join moneyitem m on m.FUNDID = f.ID and m.INOUTDATE >= cast(:aBeginDate as timestamp) and m.INOUTDATE < dateadd(day, 1, cast(:aEndDate as timestamp))
where 1 = 1 {aWhere} group by f.ID, f.FUNDNAME, f.BEGINMONEY, f.ENDMONEY order by f.ID
