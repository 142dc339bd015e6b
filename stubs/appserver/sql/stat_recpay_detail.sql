-- Stand-in for the application server ("应用中心"), which can't be had: one party's bills over [aBeginDate, aEndDate) as in stat_recpay, each with what it adds and what was paid,
-- and the balance after it (ENDMONEY), counted from the first bill
select * from (select b.ID as BILLID, b.BILLDATE, b.BILLNO, t.BILLNAME, S * b.OUGHTMONEY as ADDMONEY, S * b.PAYMONEY as SUBMONEY,
    sum(S * (b.OUGHTMONEY - b.PAYMONEY)) over (order by b.BILLDATE, b.ID) as ENDMONEY
  from (select b.*, case when b.BILLTYPE in (7, 8) then -1 else 1 end as S from app_bill b) b left join billtypeitem t on t.ID = b.BILLTYPE
  where b.STATE = 2 and b.BILLTYPE in (case when :aOpType = '1' then 6 else 5 end, case when :aOpType = '1' then 8 else 7 end)
    and b.BILLDATE < cast(:aEndDate as timestamp) and cast(b.CLIENTID as varchar) = :aClientId) q
where BILLDATE >= cast(:aBeginDate as timestamp) order by BILLDATE, BILLID
