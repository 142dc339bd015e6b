-- Stand-in for the application server ("应用中心"), which can't be had: a good's movements in a store over a period
select b.ID as BILLID, b.BILLTYPE, b.BILLNO, b.BILLDATE, d.GOODSNAME, d.NUM, d.SUMMONEY,
  cast(0 as double) as BEGINNUM, d.BASENUM as ENDNUM, cast(0 as double) as BEGINMONEY, d.INOUTTAG * d.SUMMONEY as ENDMONEY
from billdetail d join app_bill b on b.ID = d.BILLID where b.STATE = 2 and cast(d.GOODSID as varchar) = :agoodsid and cast(b.DESTSTOID as varchar) = :astoid
  and b.BILLDATE >= cast(:adt1 as timestamp) and b.BILLDATE < dateadd(day, 1, cast(:adt2 as timestamp)) {asqlwhere} order by b.BILLDATE
