-- Stand-in for the application server ("应用中心"), which can't be had: sales by goods with profit (aSqlWhere spliced, alias b)
select d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.GOODSSPEC, d.UNIT, max(b.CLIENTNAME) as CLIENTNAME, max(b.BUSIUSERNAME) as USERNAME, '' as USERNO,
  sum(d.NUM) as SUMNUM, sum(d.SUMMONEY) as SUMMONEY, sum(d.COSTMONEY) as SUMMONEY_COST, sum(d.SUMMONEY - d.COSTMONEY) as SUMMONEY_PROFIT,
  case when sum(d.SUMMONEY) = 0 then 0 else sum(d.SUMMONEY - d.COSTMONEY) * 100 / sum(d.SUMMONEY) end as RATE_PROFIT
from app_bill b join billdetail d on d.BILLID = b.ID where b.BILLTYPE in (6, 8) and b.STATE = 2 {aSqlWhere}
group by d.GOODSID, d.GOODSNAME, d.GOODSCODE, d.GOODSSPEC, d.UNIT
