-- Stand-in for the application server ("应用中心"), which can't be had: sales, sales returns, purchases and purchase returns per day (AStatType 1) or month (2)
-- over [ABeginDate, AEndDate), bills of state AState ('0' all)
select DATENAME, sum(case when BILLTYPE = 6 then OUGHTMONEY else 0 end) as SALEMONEY, sum(case when BILLTYPE = 8 then OUGHTMONEY else 0 end) as SALEBACKMONEY,
  sum(case when BILLTYPE = 5 then OUGHTMONEY else 0 end) as BUYMONEY, sum(case when BILLTYPE = 7 then OUGHTMONEY else 0 end) as BUYBACKMONEY
from (select formatdatetime(b.BILLDATE, case when :AStatType = '2' then 'yyyy-MM' else 'yyyy-MM-dd' end) as DATENAME, b.BILLTYPE, b.OUGHTMONEY from app_bill b
  where (:AState = '0' or cast(b.STATE as varchar) = :AState) and b.BILLDATE >= cast(:ABeginDate as timestamp) and b.BILLDATE < cast(:AEndDate as timestamp)) q
group by DATENAME order by DATENAME
