-- Stand-in for the application server ("应用中心"), which can't be had: a user's favourite functions in saved order (written by SaveAppList)
select FUNCTAG from userworkfunc where cast(USERID as varchar) = :userid and APPCODE = :appcode order by DISPORDER
