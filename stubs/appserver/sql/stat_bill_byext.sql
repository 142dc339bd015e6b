-- Stand-in for the application server ("应用中心"), which can't be had: bill totals by express company (aStatType 1, ITEMID the company) or by the bills' extension field EXT1 (2), returns counted against (ASQLWHERE spliced, aliases b and bd)
select ITEMID, ITEMNAME, sum(NUM) as SUMNUM, sum(MONEY) as SUMMONEY from (
  select case when :aStatType = '1' then b.EXPRESSID end as ITEMID, case when :aStatType = '1' then b.EXPRESSNAME else b.EXT1 end as ITEMNAME,
    case when b.BILLTYPE in (7, 8) then -bd.NUM else bd.NUM end as NUM, case when b.BILLTYPE in (7, 8) then -bd.SUMMONEY else bd.SUMMONEY end as MONEY
  from app_bill b join billdetail bd on bd.BILLID = b.ID {ASQLWHERE}) q
where ITEMNAME is not null group by ITEMID, ITEMNAME order by ITEMNAME
