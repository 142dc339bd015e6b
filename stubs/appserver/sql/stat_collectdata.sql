-- Stand-in for the application server ("应用中心"), which can't be had: the figures of the home page's cards a user has chosen (usercollect), each worked
-- out from its own data over [abegindate, aenddate) (DATAKIND 1 = fund card). K says how: N the number and M the sum (OUGHTMONEY) of the audited bills or
-- orders of type T, C the cost and P the margin of the audited sales-out lines, R the receivables (T 6: sales-out 6 and receipts 51 add, sales returns 8
-- take off) or payables (T 5: purchase-in 5, payments 50, purchase returns 7) left unpaid up to aenddate, B the balance of the cash (T 0) or bank (T 1)
-- accounts at aenddate, I and O their income and expenses (T null: all accounts)
select i.DATAKIND, i.DATANAME, cast(case
  when f.K in ('N', 'M') then (select case f.K when 'N' then count(*) else coalesce(sum(b.OUGHTMONEY), 0) end
    from (select BILLTYPE, STATE, BILLDATE, OUGHTMONEY from app_bill union all select BILLTYPE, STATE, BILLDATE, OUGHTMONEY from app_order) b
    where b.BILLTYPE = f.T and b.STATE = 2 and b.BILLDATE >= cast(:abegindate as timestamp) and b.BILLDATE < cast(:aenddate as timestamp))
  when f.K in ('C', 'P') then (select coalesce(sum(case f.K when 'C' then d.COSTMONEY else d.SUMMONEY - d.COSTMONEY end), 0) from app_bill b join billdetail d on d.BILLID = b.ID
    where b.BILLTYPE = f.T and b.STATE = 2 and b.BILLDATE >= cast(:abegindate as timestamp) and b.BILLDATE < cast(:aenddate as timestamp))
  when f.K = 'R' then (select coalesce(sum(case when b.BILLTYPE = f.T + 2 then -1 else 1 end * (b.OUGHTMONEY - b.PAYMONEY)), 0) from app_bill b
    where b.STATE = 2 and b.BILLTYPE in (f.T, f.T + 2, f.T + 45) and b.BILLDATE < cast(:aenddate as timestamp))
  when f.K = 'B' then (select coalesce(sum(a.BEGINMONEY), 0) from funditem a where a.ISBANK = f.T)
    + (select coalesce(sum(coalesce(m.INMONEY, 0) - coalesce(m.OUTMONEY, 0)), 0) from moneyitem m where m.ISBANK = f.T and m.INOUTDATE < cast(:aenddate as timestamp))
  else (select coalesce(sum(case f.K when 'I' then m.INMONEY else m.OUTMONEY end), 0) from moneyitem m
    where (f.T is null or m.ISBANK = f.T) and m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < cast(:aenddate as timestamp)) end as double) as DATAVALUE
from collectitem i join usercollect u on u.COLLECTID = i.ID and u.ISUSE = 1 join (values ('送货单数', 'N', 6), ('送货单金额', 'M', 6), ('销售单数', 'N', 6),
  ('销售金额', 'M', 6), ('采购单数', 'N', 5), ('采购金额', 'M', 5), ('退货单数', 'N', 8), ('退货单金额', 'M', 8), ('销售订单数', 'N', 2), ('销售订单金额', 'M', 2),
  ('采购订单数', 'N', 1), ('采购订单金额', 'M', 1), ('销售成本', 'C', 6), ('销售毛利', 'P', 6), ('应收款', 'R', 6), ('应付款', 'R', 5), ('现金余额', 'B', 0),
  ('银行余额', 'B', 1), ('现金收入(借)', 'I', 0), ('银行收入(借)', 'I', 1), ('现金支出(贷)', 'O', 0), ('银行支出(贷)', 'O', 1), ('收入合计', 'I', null),
  ('支出合计', 'O', null)) f(DATANAME, K, T) on f.DATANAME = i.DATANAME
where i.APPCODE = :appcode and cast(u.USERID as varchar) = :auserid order by i.ID
