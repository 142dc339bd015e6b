-- Stand-in for the application server ("应用中心"), which can't be had: the three newest news items of the user's dept and group (0 for all)
select ID, TITLE, CREATEDATE from newsitem where cast(NEWSTYPE as varchar) = :newstype
  and (DEPTID = 0 or cast(DEPTID as varchar) = :deptid) and (GROUPID = 0 or cast(GROUPID as varchar) = :groupid) order by CREATEDATE desc limit 3
