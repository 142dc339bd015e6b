-- Stand-in for the application server ("应用中心"), which can't be had: audited sales per day
select cast(cast(b.BILLDATE as date) as varchar) as DATENAME, sum(b.SUMMONEY) as SUMMONEY, count(*) as BILLCOUNT
from app_bill b where b.BILLTYPE = 6 and cast(b.STATE as varchar) = :AState and b.BILLDATE >= cast(:ABeginDate as timestamp) and b.BILLDATE < dateadd(day, 1, cast(:AEndDate as timestamp))
group by cast(b.BILLDATE as date) order by 1
