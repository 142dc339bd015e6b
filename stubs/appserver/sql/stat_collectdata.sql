-- Stand-in for the application server ("应用中心"), which can't be had: dashboard figures chosen by the user (DATAKIND 1 = fund)
select '1' as DATAKIND, FUNDNAME as DATANAME, cast(ENDMONEY as varchar) as DATAVALUE from funditem where STATE <> 1
union all select '2', i.DATANAME, cast(coalesce((select sum(b.OUGHTMONEY) from app_bill b where b.BILLTYPE = 6 and b.STATE = 2
  and b.BILLDATE >= cast(:abegindate as timestamp) and b.BILLDATE < dateadd(day, 1, cast(:aenddate as timestamp))), 0) as varchar)
from collectitem i join usercollect u on u.COLLECTID = i.ID and u.ISUSE = 1 where i.APPCODE = :appcode and cast(u.USERID as varchar) = :auserid
