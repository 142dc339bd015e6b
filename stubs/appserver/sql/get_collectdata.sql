-- Stand-in for the application server ("应用中心"), which can't be had: dashboard figures a user can choose
select i.ID, i.DATANAME, coalesce(u.ISUSE, 0) as ISUSE from collectitem i left join usercollect u on u.COLLECTID = i.ID and cast(u.USERID as varchar) = :auserid where i.APPCODE = :appcode order by i.ID
