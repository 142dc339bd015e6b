-- Stand-in for the application server ("应用中心"), which can't be had: bill totals by goods, returns counted against (aSqlWhere spliced, aliases b and bd; aGoodsType and aDeptId '0' for all)
select bd.GOODSID, max(bd.GOODSCODE) as GOODSCODE, max(bd.GOODSNAME) as GOODSNAME, max(bd.UNIT) as UNIT,
  sum(case when b.BILLTYPE in (7, 8) then -bd.NUM else bd.NUM end) as SUMNUM, sum(case when b.BILLTYPE in (7, 8) then -bd.SUMMONEY else bd.SUMMONEY end) as SUMMONEY
from app_bill b join billdetail bd on bd.BILLID = b.ID {aSqlWhere}
  and (:aGoodsType = '0' or cast(bd.GOODSTYPE as varchar) = :aGoodsType) and (:aDeptId = '0' or cast(b.DEPTID as varchar) = :aDeptId)
group by bd.GOODSID order by bd.GOODSID
