-- Stand-in for the application server ("应用中心"), which can't be had: the order lines totalled per client or supplier (aSqlWhere spliced, alias b)
select b.CLIENTID, max(b.CLIENTNAME) as CLIENTNAME, sum(d.NUM) as SUMNUM, sum(d.SUMMONEY) as SUMMONEY
from app_order b join orderdetail d on d.BILLID = b.ID {aSqlWhere} group by b.CLIENTID order by b.CLIENTID
