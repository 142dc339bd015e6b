-- Stand-in for the application server ("应用中心"), which can't be had: a good's stock in a store (astoid, '0' all stores) over a period
-- [adt1, adt2): first a row with the stock and its value before the period (BEGINNUM, BEGINMONEY, the moves before adt1) and at its end
-- (ENDNUM, ENDMONEY, the moves before adt2), then the lines of the audited bills that moved it in the period (asqlwhere spliced, alias b)
select cast(null as bigint) as BILLID, cast(null as int) as BILLTYPE, cast(null as varchar(30)) as BILLNO, cast(null as timestamp) as BILLDATE,
  cast(null as varchar(60)) as GOODSNAME, cast(null as double) as NUM, cast(null as double) as SUMMONEY,
  coalesce(sum(case when m.MOVEDATE < cast(:adt1 as timestamp) then m.NUM end), 0) as BEGINNUM, coalesce(sum(m.NUM), 0) as ENDNUM,
  coalesce(sum(case when m.MOVEDATE < cast(:adt1 as timestamp) then m.MONEY end), 0) as BEGINMONEY, coalesce(sum(m.MONEY), 0) as ENDMONEY
from stockmove m where cast(m.GOODSID as varchar) = :agoodsid and (:astoid = '0' or cast(m.STOID as varchar) = :astoid) and m.MOVEDATE < cast(:adt2 as timestamp)
union all
select b.ID, b.BILLTYPE, b.BILLNO, b.BILLDATE, d.GOODSNAME, d.BASENUM, d.SUMMONEY, null, null, null, null
from billdetail d join app_bill b on b.ID = d.BILLID where b.STATE = 2 and d.INOUTTAG <> 0 and cast(d.GOODSID as varchar) = :agoodsid
  and (:astoid = '0' or cast(d.DESTSTOID as varchar) = :astoid) and b.BILLDATE >= cast(:adt1 as timestamp) and b.BILLDATE < cast(:adt2 as timestamp) {asqlwhere}
order by BILLDATE nulls first, BILLID
