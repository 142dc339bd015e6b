-- Stand-in for the application server ("应用中心"), which can't be had: receivables of the clients (aOpType 1: sales-out 6 adds, sales returns 8 take off) or payables of
-- the suppliers (2: purchase-in 5 and purchase returns 7) over [aBeginDate, aEndDate): a bill adds its OUGHTMONEY, what was paid on it (PAYMONEY) takes off;
-- audited bills only, aClientId '0' for all parties
select CLIENTID, max(CLIENTNAME) as CLIENTNAME, sum(case when BILLDATE < cast(:aBeginDate as timestamp) then S * (OUGHTMONEY - PAYMONEY) else 0 end) as BEGINMONEY,
  sum(case when BILLDATE >= cast(:aBeginDate as timestamp) then S * OUGHTMONEY else 0 end) as ADDMONEY,
  sum(case when BILLDATE >= cast(:aBeginDate as timestamp) then S * PAYMONEY else 0 end) as SUBMONEY, sum(S * (OUGHTMONEY - PAYMONEY)) as ENDMONEY
from (select b.CLIENTID, b.CLIENTNAME, b.BILLDATE, b.OUGHTMONEY, b.PAYMONEY, case when b.BILLTYPE in (7, 8) then -1 else 1 end as S from app_bill b
  where b.STATE = 2 and b.BILLTYPE in (case when :aOpType = '1' then 6 else 5 end, case when :aOpType = '1' then 8 else 7 end)
    and b.BILLDATE < cast(:aEndDate as timestamp) and (:aClientId = '0' or cast(b.CLIENTID as varchar) = :aClientId)) q
group by CLIENTID order by CLIENTID
