-- Stand-in for the application server ("应用中心"), which can't be had: checks before auditing a bill (aBillId of type aBillType), a row per line and kind
-- (DATATYPE): 1 the stock would go below zero (the goods going out: out lines, or a sales order's lines), 2 the cost price is 0, 3 the price is below the cost,
-- 4 the price is below PRICELOW going out, 5 above PRICEHIGH coming in; the app takes the kinds that apply to the bill type
select k.DATATYPE, g.GOODSNAME, g.GOODSCODE, g.BASEUNIT, coalesce(s.STONUM, 0) as STONUM, d.OUTNUM as BASENUM, d.UNITPRICE, g.COSTPRICE, g.PRICEHIGH, g.PRICELOW, o.STONAME
from (select l.*, case when l.BILLTYPE = 2 then l.BASENUM else -l.BASENUM end as OUTNUM from billlines l
    where cast(l.BILLID as varchar) = :aBillId and cast(l.BILLTYPE as varchar) = :aBillType) d
  join goodsitem g on g.ID = d.GOODSID left join stock s on s.GOODSID = d.GOODSID and s.STOID = d.DESTSTOID left join storageitem o on o.ID = d.DESTSTOID
  cross join (values 1, 2, 3, 4, 5) k(DATATYPE)
where k.DATATYPE = 1 and d.OUTNUM > 0 and coalesce(s.STONUM, 0) < d.OUTNUM or k.DATATYPE = 2 and g.COSTPRICE = 0
  or k.DATATYPE = 3 and d.UNITPRICE < g.COSTPRICE * d.RATIO
  or k.DATATYPE = 4 and d.INOUTTAG < 0 and d.UNITPRICE < g.PRICELOW * d.RATIO or k.DATATYPE = 5 and d.INOUTTAG > 0 and g.PRICEHIGH > 0 and d.UNITPRICE > g.PRICEHIGH * d.RATIO
order by k.DATATYPE, d.DISPORDER
