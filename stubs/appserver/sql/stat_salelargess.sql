-- Stand-in for the application server ("应用中心"), which can't be had: the goods given away (lines with ISLARGESS 1) by goods, returns counted against (aSqlWhere spliced, alias b)
select GOODSID, max(GOODSNAME) as GOODSNAME, max(GOODSCODE) as GOODSCODE, max(UNIT) as UNIT, sum(NUM) as SUMNUM, sum(MONEY) as SUMMONEY from (
  select d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.UNIT, d.ISLARGESS, case when b.BILLTYPE = 8 then -d.NUM else d.NUM end as NUM,
    case when b.BILLTYPE = 8 then -d.SUMMONEY else d.SUMMONEY end as MONEY
  from app_bill b join billdetail d on d.BILLID = b.ID {aSqlWhere}) q
where ISLARGESS = 1 group by GOODSID order by GOODSID
