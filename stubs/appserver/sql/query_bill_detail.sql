-- Stand-in for the application server ("应用中心"), which can't be had: bill lines (fragments spliced, alias b)
select * from (select b.ID, b.BILLTYPE, b.STATE, b.BILLNO, b.BILLDATE, b.CLIENTNAME, b.DESTSTOID, d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.UNIT, d.NUM, d.UNITPRICE, d.SUMMONEY
from app_bill b join billdetail d on d.BILLID = b.ID) b {aWhereDate} {aSqlWhere} order by b.BILLDATE {aWhererow}
