-- Stand-in for the application server ("应用中心"), which can't be had: stock check before saving a bill: lines that would take the stock below zero (DATATYPE 1)
select 1 as DATATYPE, d.GOODSNAME, d.GOODSCODE, d.BASEUNIT, coalesce(s.STONUM, 0) as STONUM, d.BASENUM, d.UNITPRICE,
  d.COSTPRICE, cast(0 as double) as PRICEHIGH, cast(0 as double) as PRICELOW, o.STONAME
from billdetail d join app_bill b on b.ID = d.BILLID left join stock s on s.GOODSID = d.GOODSID and s.STOID = b.DESTSTOID left join storageitem o on o.ID = b.DESTSTOID
where cast(d.BILLID as varchar) = :aBillId and d.INOUTTAG < 0 and coalesce(s.STONUM, 0) < d.BASENUM
  and not exists (select 1 from param where PARAMNAME = '允许负库存' and PARAMVALUE = '1')
