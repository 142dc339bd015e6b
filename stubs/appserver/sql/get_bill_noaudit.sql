-- Stand-in for the application server ("应用中心"), which can't be had: unaudited bills of a store before a date
select t.BILLNAME, b.BILLNO from app_bill b join billtypeitem t on t.ID = b.BILLTYPE
where b.STATE = 1 and cast(b.DESTSTOID as varchar) = :astoid and b.BILLDATE < cast(:abilldate as timestamp)
