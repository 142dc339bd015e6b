-- Stand-in for the application server ("应用中心"), which can't be had: the goods given away (lines with ISLARGESS 1) by goods, returns counted against;
-- aWithType 1 the goods of type aTypeId only (aHasChild 1 with its sub-types) (aSqlWhere spliced, alias b)
select GOODSID, max(GOODSNAME) as GOODSNAME, max(GOODSCODE) as GOODSCODE, max(UNIT) as UNIT, sum(NUM) as SUMNUM, sum(MONEY) as SUMMONEY from (
  select d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.UNIT, d.ISLARGESS, case when b.BILLTYPE = 8 then -d.NUM else d.NUM end as NUM,
    case when b.BILLTYPE = 8 then -d.SUMMONEY else d.SUMMONEY end as MONEY
  from app_bill b join billdetail d on d.BILLID = b.ID {aSqlWhere}
  and (:aWithType <> '1' or d.GOODSID in (select ID from goodsitem where cast(GOODSTYPE as varchar) = :aTypeId
    or :aHasChild = '1' and GOODSTYPE in (select ID from dataitem where cast(PARENTID as varchar) = :aTypeId)))) q
where ISLARGESS = 1 group by GOODSID order by GOODSID
