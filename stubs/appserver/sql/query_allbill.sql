-- Stand-in for the application server ("应用中心"), which can't be had: all bills and orders (fragments spliced, alias b)
select * from (select b.ID as BILLID, b.* from app_bill b union all select b.ID, b.* from app_order b) b
{awheredate} {asqlwhere} {asqlwhere1} {asqlwhere2} {asqlwhere3} order by b.BILLDATE desc {awhererow}
