-- Stand-in for the application server ("应用中心"), which can't be had: goods in and out of stock, per goods (asqlwhere spliced with aliases
-- b bill, d line, g goods, starting with "where"; agoodstype '0' all goods types, else the type and its sub-types)
select d.GOODSID, g.GOODSNAME, sum(case when d.BASENUM > 0 then d.BASENUM else 0 end) as INNUM, sum(case when d.BASENUM < 0 then -d.BASENUM else 0 end) as OUTNUM,
  sum(d.BASENUM) as ENDNUM
from app_bill b join billdetail d on d.BILLID = b.ID and d.INOUTTAG <> 0 join goodsitem g on g.ID = d.GOODSID and (:agoodstype = '0'
  or cast(g.GOODSTYPE as varchar) = :agoodstype or g.GOODSTYPE in (select ID from dataitem where cast(PARENTID as varchar) = :agoodstype)) {asqlwhere}
group by d.GOODSID, g.GOODSNAME order by d.GOODSID
