-- Stand-in for the application server ("应用中心"), which can't be had: goods search page by DISPORDER (abeginorder, afirstcount) with the stock of astoid
-- (0 every store); akeystr by akeytype (barcode, goodscode, else name, code, spec or pinyin), agoodstype (-1 all; achildtype 1 with its sub-types), awhere spliced (alias g);
-- NUM empty (the quantity the picker fills in, 1 unless typed); the last prices of the bill type, the client's (aclitrackprice 1), the client's agreed price (clientprice) and discount on the preset prices
select * from (select g.ID as GOODSID, g.*, coalesce(s.STONUM, 0) as STONUM, cast(0 as double) as STONUM2, cast(null as double) as NUM,
  cast(:astoid as bigint) as STOID, gp.REFPRICE as LASTREFPRICE, gp.RETAILPRICE as LASTRETAILPRICE, cp.UNITPRICE as CLI_RECENTPRICE, cp.AGIO as CLI_RECENTAGIO,
  case when :abilltype = '1' then p.UNITPRICE1 when :abilltype = '2' then p.UNITPRICE2 when :abilltype in ('5', '7') then p.UNITPRICE5
    when :abilltype in ('6', '8') then p.UNITPRICE6 end as CLI_PREPRICE,
  case when :abilltype = '1' then p.AGIO1 when :abilltype = '2' then p.AGIO2 when :abilltype in ('5', '7') then p.AGIO5 when :abilltype in ('6', '8') then p.AGIO6 end as CLI_PREAGIO,
  coalesce(c.AGIO, 100) as PREAGIO1, coalesce(c.AGIO, 100) as PREAGIO2, coalesce(c.AGIO, 100) as PREAGIO3, coalesce(c.AGIO, 100) as PREAGIO4
from goodsitem g left join (select GOODSID, sum(STONUM) as STONUM from stock where :astoid = '0' or cast(STOID as varchar) = :astoid group by GOODSID) s
  on s.GOODSID = g.ID left join clientitem c on cast(c.ID as varchar) = :aclientid
  left join clientprice p on p.CLIENTID = c.ID and p.GOODSID = g.ID
  left join lastprice gp on gp.GOODSID = g.ID and cast(gp.BILLTYPE as varchar) = :abilltype and gp.GOODSRANK = 1
  left join lastprice cp on cp.GOODSID = g.ID and cast(cp.BILLTYPE as varchar) = :abilltype and cp.CLIENTID = c.ID and cp.CLIENTRANK = 1 and :aclitrackprice = '1') g
where g.DISPORDER > cast(:abeginorder as int) and (:agoodstype in ('', '-1') or cast(g.GOODSTYPE as varchar) = :agoodstype
  or :achildtype = '1' and g.GOODSTYPE in (select ID from dataitem where cast(PARENTID as varchar) = :agoodstype))
  and (:akeystr = '' or (:akeytype = 'barcode' and (g.BARCODE1 = :akeystr or g.BARCODE2 = :akeystr)) or (:akeytype = 'goodscode' and g.GOODSCODE = :akeystr)
  or (:akeytype not in ('barcode', 'goodscode') and (g.GOODSNAME ilike '%' || :akeystr || '%' or g.GOODSCODE ilike '%' || :akeystr || '%'
  or g.GOODSSPEC ilike '%' || :akeystr || '%' or g.GOODSPYM ilike '%' || :akeystr || '%'))) {awhere}
order by g.DISPORDER limit cast(:afirstcount as int)
