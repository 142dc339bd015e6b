-- Stand-in for the application server ("应用中心"), which can't be had: a good's stock in every store (aSqlWhere spliced, alias s);
-- STATE has no value here, but the per-store stock dialog (StoQryDlg) reads the column
select s.STOID, o.STONAME, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, s.STONUM, s.STOMONEY, cast(null as int) as STATE
from stock s join storageitem o on o.ID = s.STOID join goodsitem g on g.ID = s.GOODSID where cast(s.GOODSID as varchar) = :aGoodsId {aSqlWhere}
