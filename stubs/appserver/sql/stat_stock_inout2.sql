-- Stand-in for the application server ("应用中心"), which can't be had: goods in and out of stock (asqlwhere spliced, alias b)
select * from (select d.GOODSID, d.GOODSNAME, b.STATE, b.BILLDATE, b.DESTSTOID, sum(case when d.INOUTTAG > 0 then d.BASENUM else 0 end) as INNUM,
  sum(case when d.INOUTTAG < 0 then -d.BASENUM else 0 end) as OUTNUM, sum(d.BASENUM) as ENDNUM
from billdetail d join app_bill b on b.ID = d.BILLID group by d.GOODSID, d.GOODSNAME, b.STATE, b.BILLDATE, b.DESTSTOID) b where 1 = 1 {asqlwhere}
