-- Stand-in for the application server ("应用中心"), which can't be had: the stock lines of bills (aSqlWhere spliced with aliases b bill, d line,
-- g goods; aWhereDate spliced after it, alias b; both start with "where")
select * from (select b.ID, b.BILLTYPE, b.STATE, b.BILLNO, b.BILLDATE, b.CLIENTNAME, b.DESTSTOID, d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.UNIT, d.NUM, d.UNITPRICE, d.SUMMONEY
from app_bill b join billdetail d on d.BILLID = b.ID and d.INOUTTAG <> 0 join goodsitem g on g.ID = d.GOODSID {aSqlWhere}) b {aWhereDate} order by b.BILLDATE {aWhererow}
