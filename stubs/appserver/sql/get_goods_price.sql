-- Stand-in for the application server ("应用中心"), which can't be had: prices and stock of the goods in tmpgoodsid of a session (all stocked goods of the store
-- when the session is empty): the stock of astoid up to astockdate, the last prices of the bill type (arecentprice) and of the client (aclitrackprice),
-- the client's agreed price for the bill type (aclipreprice, clientprice) and the client's discount on the preset prices
select g.ID as GOODSID, coalesce(s.STONUM, 0) as STONUM, gp.REFPRICE as LASTREFPRICE, gp.RETAILPRICE as LASTRETAILPRICE,
  cp.UNITPRICE as CLI_RECENTPRICE, cp.AGIO as CLI_RECENTAGIO,
  case when :arecentprice = '1' then gp.UNITPRICE end as RECENTPRICE, case when :arecentprice = '1' then gp.AGIO end as RECENTAGIO,
  case when :aclipreprice = '1' then case when :abilltype = '1' then p.UNITPRICE1 when :abilltype = '2' then p.UNITPRICE2
    when :abilltype in ('5', '7') then p.UNITPRICE5 when :abilltype in ('6', '8') then p.UNITPRICE6 end end as CLI_PREPRICE,
  case when :aclipreprice = '1' then case when :abilltype = '1' then p.AGIO1 when :abilltype = '2' then p.AGIO2
    when :abilltype in ('5', '7') then p.AGIO5 when :abilltype in ('6', '8') then p.AGIO6 end end as CLI_PREAGIO,
  g.PRICEPRE1, g.PRICEPRE2, g.PRICEPRE3, g.PRICEPRE4,
  coalesce(c.AGIO, 100) as PREAGIO1, coalesce(c.AGIO, 100) as PREAGIO2, coalesce(c.AGIO, 100) as PREAGIO3, coalesce(c.AGIO, 100) as PREAGIO4,
  g.PRICERETAIL, g.COSTPRICE, g.PRICEIN1, g.PRICEIN2, g.PRICEWHOLE
from goodsitem g
  left join (select GOODSID, sum(NUM) as STONUM from stockmove where cast(STOID as varchar) = :astoid
    and MOVEDATE < dateadd(day, 1, cast(left(:astockdate, 10) as date)) group by GOODSID) s on s.GOODSID = g.ID
  left join clientitem c on cast(c.ID as varchar) = :aclientid left join clientprice p on p.CLIENTID = c.ID and p.GOODSID = g.ID
  left join lastprice gp on gp.GOODSID = g.ID and cast(gp.BILLTYPE as varchar) = :abilltype and gp.GOODSRANK = 1
  left join lastprice cp on cp.GOODSID = g.ID and cast(cp.BILLTYPE as varchar) = :abilltype and cp.CLIENTID = c.ID and cp.CLIENTRANK = 1 and :aclitrackprice = '1'
where g.ID in (select GOODSID from tmpgoodsid where SESSIONID = :asessionid) or (:asessionid = '' and s.STONUM is not null)
