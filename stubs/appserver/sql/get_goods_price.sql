-- Stand-in for the application server ("应用中心"), which can't be had: prices and stock of the goods in tmpgoodsid of a session (all stocked goods of the store when the session is empty)
select g.ID as GOODSID, coalesce(s.STONUM, 0) as STONUM, g.PRICEIN1 as LASTREFPRICE, g.PRICERETAIL as LASTRETAILPRICE,
  cast(null as double) as CLI_RECENTPRICE, cast(null as double) as CLI_RECENTAGIO, g.PRICEPRE1, g.PRICEPRE2, g.PRICEPRE3, g.PRICEPRE4,
  cast(100 as double) as PREAGIO1, cast(100 as double) as PREAGIO2, cast(100 as double) as PREAGIO3, cast(100 as double) as PREAGIO4,
  g.PRICERETAIL, g.COSTPRICE, g.PRICEIN1, g.PRICEIN2, g.PRICEWHOLE
from goodsitem g left join stock s on s.GOODSID = g.ID and cast(s.STOID as varchar) = :astoid
where g.ID in (select GOODSID from tmpgoodsid where SESSIONID = :asessionid) or (:asessionid = '' and s.STONUM is not null)
