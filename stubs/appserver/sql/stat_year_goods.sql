-- Stand-in for the application server ("应用中心"), which can't be had: each goods' audited sales of year aYear month by month, quantities N1..N12 and money M1..M12 (null
-- for a month without sales) and the year's SUMYN and SUMYM, returns counted against; aGoodsType, aClientId and aBusiuserId limit them ('0' for all)
select GOODSID, max(GOODSCODE) as GOODSCODE, max(GOODSNAME) as GOODSNAME,
  sum(case when M = 1 then NUM end) as N1, sum(case when M = 2 then NUM end) as N2, sum(case when M = 3 then NUM end) as N3, sum(case when M = 4 then NUM end) as N4,
  sum(case when M = 5 then NUM end) as N5, sum(case when M = 6 then NUM end) as N6, sum(case when M = 7 then NUM end) as N7, sum(case when M = 8 then NUM end) as N8,
  sum(case when M = 9 then NUM end) as N9, sum(case when M = 10 then NUM end) as N10, sum(case when M = 11 then NUM end) as N11, sum(case when M = 12 then NUM end) as N12,
  sum(case when M = 1 then MONEY end) as M1, sum(case when M = 2 then MONEY end) as M2, sum(case when M = 3 then MONEY end) as M3, sum(case when M = 4 then MONEY end) as M4,
  sum(case when M = 5 then MONEY end) as M5, sum(case when M = 6 then MONEY end) as M6, sum(case when M = 7 then MONEY end) as M7, sum(case when M = 8 then MONEY end) as M8,
  sum(case when M = 9 then MONEY end) as M9, sum(case when M = 10 then MONEY end) as M10, sum(case when M = 11 then MONEY end) as M11, sum(case when M = 12 then MONEY end) as M12,
  sum(NUM) as SUMYN, sum(MONEY) as SUMYM
from (select month(b.BILLDATE) as M, d.GOODSID, d.GOODSCODE, d.GOODSNAME, case when b.BILLTYPE = 8 then -d.NUM else d.NUM end as NUM,
    case when b.BILLTYPE = 8 then -d.SUMMONEY else d.SUMMONEY end as MONEY
  from app_bill b join billdetail d on d.BILLID = b.ID
  where b.BILLTYPE in (6, 8) and b.STATE = 2 and cast(year(b.BILLDATE) as varchar) = :aYear and (:aGoodsType = '0' or cast(d.GOODSTYPE as varchar) = :aGoodsType)
    and (:aClientId = '0' or cast(b.CLIENTID as varchar) = :aClientId) and (:aBusiuserId = '0' or cast(b.BUSIUSERID as varchar) = :aBusiuserId)) q
group by GOODSID order by GOODSID
