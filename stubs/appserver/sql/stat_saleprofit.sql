-- Stand-in for the application server ("应用中心"), which can't be had: sales with cost and profit by goods (aStatType 0) or by salesman (1), returns counted against, less the bills' discount
-- spread over their lines (aHasDerate 1); aWithType 1 the goods of type aTypeId only (aHasChild 1 with its sub-types) (aSqlWhere spliced, alias b)
select min(GOODSID) as GOODSID, max(GOODSNAME) as GOODSNAME, max(GOODSCODE) as GOODSCODE, max(GOODSSPEC) as GOODSSPEC, max(UNIT) as UNIT,
  max(USERNAME) as USERNAME, max(USERNO) as USERNO, sum(NUM) as SUMNUM, sum(MONEY) as SUMMONEY, sum(COST) as SUMMONEY_COST, sum(MONEY - COST) as SUMMONEY_PROFIT,
  case when sum(MONEY) = 0 then 0 else round(sum(MONEY - COST) * 100 / sum(MONEY), 2) end as RATE_PROFIT
from (select case when :aStatType = '1' then b.BUSIUSERID else d.GOODSID end as ITEM, d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.GOODSSPEC, d.UNIT,
    b.BUSIUSERNAME as USERNAME, u.USERNO, case when b.BILLTYPE = 8 then -d.NUM else d.NUM end as NUM,
    case when b.BILLTYPE = 8 then -1 else 1 end * (d.SUMMONEY - case when :aHasDerate = '1' then coalesce(b.DERATEMONEY * d.SUMMONEY / nullif(b.SUMMONEY, 0), 0) else 0 end) as MONEY,
    case when b.BILLTYPE = 8 then -d.COSTMONEY else d.COSTMONEY end as COST
  from app_bill b join billdetail d on d.BILLID = b.ID left join useritem u on u.ID = b.BUSIUSERID {aSqlWhere}
  and (:aWithType <> '1' or d.GOODSID in (select ID from goodsitem where cast(GOODSTYPE as varchar) = :aTypeId
    or :aHasChild = '1' and GOODSTYPE in (select ID from dataitem where cast(PARENTID as varchar) = :aTypeId)))) q
group by ITEM order by ITEM
