-- Stand-in for the application server ("应用中心"), which can't be had: sales/stock bills of the IMS list (aSqlWhere spliced, alias b)
select b.* from app_bill b {aSqlWhere} order by b.BILLDATE desc, b.ID desc
