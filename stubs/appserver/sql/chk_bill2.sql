-- Stand-in for the application server ("应用中心"), which can't be had: checks before saving a modified bill, from the tmpbilldetail rows of the bill (the app
-- sends no session): 1 an out line would take the stock below zero, 11 an in line lowered or deleted would (STONUM: the old in quantity); the stock holds
-- the old lines of an audited bill
select 1 as DATATYPE, g.GOODSNAME, g.GOODSCODE, g.BASEUNIT, coalesce(s.STONUM, 0) - coalesce(d.BASENUM, 0) as STONUM, -t.BASENUM as BASENUM, t.UNITPRICE,
  g.COSTPRICE, g.PRICEHIGH, g.PRICELOW, o.STONAME
from tmpbilldetail t join goodsitem g on g.ID = t.GOODSID left join stock s on s.GOODSID = t.GOODSID and s.STOID = t.DESTSTOID left join storageitem o on o.ID = t.DESTSTOID
  left join billlines d on d.ID = t.ID and cast(d.BILLTYPE as varchar) = :aBillType and d.STATE = 2
where cast(t.BILLID as varchar) = :aBillId and t.STATE <> 2 and t.BASENUM < 0 and coalesce(s.STONUM, 0) - coalesce(d.BASENUM, 0) + t.BASENUM < 0
union all
select 11, g.GOODSNAME, g.GOODSCODE, g.BASEUNIT, d.BASENUM, case when t.STATE = 2 then 0 else t.BASENUM end, t.UNITPRICE, g.COSTPRICE, g.PRICEHIGH, g.PRICELOW, o.STONAME
from tmpbilldetail t join goodsitem g on g.ID = t.GOODSID join billlines d on d.ID = t.ID and cast(d.BILLTYPE as varchar) = :aBillType and d.STATE = 2
  left join stock s on s.GOODSID = t.GOODSID and s.STOID = t.DESTSTOID left join storageitem o on o.ID = t.DESTSTOID
where cast(t.BILLID as varchar) = :aBillId and d.BASENUM > 0 and coalesce(s.STONUM, 0) - d.BASENUM + case when t.STATE = 2 then 0 else t.BASENUM end < 0
