-- Stand-in for the application server ("应用中心"), which can't be had: stock check before saving a modified bill, from the session's tmpbilldetail rows
select 1 as DATATYPE, g.GOODSNAME, g.GOODSCODE, g.BASEUNIT, coalesce(s.STONUM, 0) as STONUM, t.BASENUM, t.UNITPRICE,
  g.COSTPRICE, g.PRICEHIGH, g.PRICELOW, o.STONAME
from tmpbilldetail t join goodsitem g on g.ID = t.GOODSID left join stock s on s.GOODSID = t.GOODSID and s.STOID = t.DESTSTOID left join storageitem o on o.ID = t.DESTSTOID
where cast(t.BILLID as varchar) = :aBillId and t.INOUTTAG < 0 and t.STATE <> 2 and coalesce(s.STONUM, 0) < t.BASENUM
  and not exists (select 1 from param where PARAMNAME = '允许负库存' and PARAMVALUE = '1')
