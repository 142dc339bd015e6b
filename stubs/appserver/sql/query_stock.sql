-- Stand-in for the application server ("应用中心"), which can't be had: the stock of the goods in a store (astoid, '0' all stores) with their
-- lower and upper limits (the store's stocklimit row, else the goods'); afiter '1' keeps the goods below their lower limit, '2' those above
-- their upper limit, '0' all; asqlwhere spliced (alias g)
select * from (select g.ID as GOODSID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, coalesce(sum(s.STONUM), 0) as STONUM, coalesce(sum(s.STOMONEY), 0) as STOMONEY,
  coalesce(l.LIMITLNUM, g.LIMITLNUM) as LIMITLNUM, coalesce(l.LIMINHNUM, g.LIMINHNUM) as LIMINHNUM, o.STONAME
from goodsitem g left join stock s on s.GOODSID = g.ID and (:astoid = '0' or cast(s.STOID as varchar) = :astoid)
  left join stocklimit l on l.GOODSID = g.ID and cast(l.STOID as varchar) = :astoid left join storageitem o on cast(o.ID as varchar) = :astoid
where 1 = 1 {asqlwhere}
group by g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, l.LIMITLNUM, g.LIMITLNUM, l.LIMINHNUM, g.LIMINHNUM, o.STONAME) q
where :afiter = '0' or :afiter = '1' and STONUM < LIMITLNUM or :afiter = '2' and LIMINHNUM > 0 and STONUM > LIMINHNUM
order by GOODSCODE
