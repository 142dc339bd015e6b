-- Stand-in for the application server ("应用中心"), which can't be had: all orders and bills with their type's name (BILLID = ID); each fragment is a where
-- of its own (alias b): asqlwhere the orders', asqlwhere1 the bills', asqlwhere2 (with the user's rights) both; awhererow pages
select * from (
  select * from (select * from (select b.ID as BILLID, t.BILLNAME, b.* from app_order b left join billtypeitem t on t.ID = b.BILLTYPE) b {asqlwhere}) b {asqlwhere2}
  union all
  select * from (select * from (select b.ID as BILLID, t.BILLNAME, b.* from app_bill b left join billtypeitem t on t.ID = b.BILLTYPE) b {asqlwhere1}) b {asqlwhere2}
) b order by b.BILLDATE desc, b.BILLID desc {awhererow}
