-- Stand-in for the application server ("应用中心"), which can't be had: goods search page by DISPORDER (abeginorder, afirstcount), akeystr by akeytype, awhere spliced
select g.ID as GOODSID, g.*, coalesce(s.STONUM, 0) as STONUM, cast(0 as double) as STONUM2, cast(0 as double) as NUM,
  cast(:astoid as bigint) as STOID, t.DATA2 as GOODSTYPENAME, g.PRICEIN1 as LASTREFPRICE, g.PRICERETAIL as LASTRETAILPRICE
from goodsitem g left join stock s on s.GOODSID = g.ID and cast(s.STOID as varchar) = :astoid left join dataitem t on t.ID = g.GOODSTYPE
where g.DISPORDER > cast(:abeginorder as int) and (:akeystr = '' or (:akeytype = 'barcode' and (g.BARCODE1 = :akeystr or g.BARCODE2 = :akeystr))
  or (:akeytype = 'goodscode' and g.GOODSCODE = :akeystr) or (:akeytype not in ('barcode', 'goodscode') and (g.GOODSNAME like '%' || :akeystr || '%'
  or g.GOODSCODE like '%' || :akeystr || '%' or g.GOODSPYM like '%' || :akeystr || '%'))) {awhere}
order by g.DISPORDER limit cast(:afirstcount as int)
