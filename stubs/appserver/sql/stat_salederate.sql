-- Stand-in for the application server ("应用中心"), which can't be had: sales and the discount given off them (DERATEMONEY) by client, returns counted against;
-- aShowZero '0' leaves out clients without a discount; aWithType 1 the bills with goods of type aTypeId only (aHasChild 1 with its sub-types)
-- (aSqlWhere spliced, alias b)
select b.CLIENTID, max(b.CLIENTNAME) as CLIENTNAME, sum(case when b.BILLTYPE = 8 then -b.SUMMONEY else b.SUMMONEY end) as SUMMONEY,
  sum(case when b.BILLTYPE = 8 then -b.DERATEMONEY else b.DERATEMONEY end) as SUMMONEY_DERATE, sum(case when b.BILLTYPE = 8 then -b.OUGHTMONEY else b.OUGHTMONEY end) as OUGHTMONEY
from app_bill b {aSqlWhere} and (:aWithType <> '1' or b.ID in (select d.BILLID from billdetail d where d.GOODSID in (select ID from goodsitem where cast(GOODSTYPE as varchar) = :aTypeId
  or :aHasChild = '1' and GOODSTYPE in (select ID from dataitem where cast(PARENTID as varchar) = :aTypeId))))
group by b.CLIENTID having :aShowZero = '1' or sum(b.DERATEMONEY) <> 0 order by b.CLIENTID
