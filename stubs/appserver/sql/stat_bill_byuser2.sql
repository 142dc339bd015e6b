-- Stand-in for the application server ("应用中心"), which can't be had: bill totals by user (aSqlWhere/ASQLWHERE spliced, alias b)
select ITEMID, ITEMNAME, ITEMID as CLIENTID, ITEMID as USERID, ITEMID as GOODSID, sum(NUM) as SUMNUM, sum(DMONEY) as SUMMONEY
from (select b.*, b.BUSIUSERID as ITEMID, b.BUSIUSERNAME as ITEMNAME, d.GOODSID as DGOODSID, d.NUM, d.SUMMONEY as DMONEY from app_bill b join billdetail d on d.BILLID = b.ID) b
where b.STATE = 2 {aSqlWhere} group by ITEMID, ITEMNAME
