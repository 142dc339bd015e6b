-- Stand-in for the application server ("应用中心"), which can't be had: news items
select ID, TITLE, CREATEDATE from newsitem where cast(NEWSTYPE as varchar) = :newstype order by CREATEDATE desc
