-- Stand-in for the application server ("应用中心"), which can't be had: bill totals by salesman or handler, returns counted against (aSqlWhere spliced, aliases b and bd; ids '0' for all;
-- aGroupId the category of the bills' parties, clientitem.GROUPID)
select b.BUSIUSERID as USERID, max(b.BUSIUSERNAME) as USERNAME,
  sum(case when b.BILLTYPE in (7, 8) then -bd.NUM else bd.NUM end) as SUMNUM, sum(case when b.BILLTYPE in (7, 8) then -bd.SUMMONEY else bd.SUMMONEY end) as SUMMONEY
from app_bill b join billdetail bd on bd.BILLID = b.ID {aSqlWhere}
  and (:aClientId = '0' or cast(b.CLIENTID as varchar) = :aClientId) and (:aBusiuserId = '0' or cast(b.BUSIUSERID as varchar) = :aBusiuserId)
  and (:aDeptId = '0' or cast(b.DEPTID as varchar) = :aDeptId) and (:aGroupId = '0' or b.CLIENTID in (select ID from clientitem where cast(GROUPID as varchar) = :aGroupId))
group by b.BUSIUSERID order by b.BUSIUSERID
