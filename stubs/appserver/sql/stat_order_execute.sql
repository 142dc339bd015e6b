-- Stand-in for the application server ("应用中心"), which can't be had: order lines and how far they are executed (aSqlWhere spliced, alias b)
select * from (select b.ID, b.BILLNO, b.BILLDATE, b.BILLTYPE, b.STATE, b.CLIENTID, b.CLIENTNAME, b.EXESTATE, d.GOODSNAME, d.NUM, d.EXECNUM, d.NOEXECNUM
from app_order b join orderdetail d on d.BILLID = b.ID) b {aSqlWhere} order by b.BILLDATE {aWhereRow}
