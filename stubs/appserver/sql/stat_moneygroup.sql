-- Stand-in for the application server ("应用中心"), which can't be had: money from abegindate to aenddate (exclusive) by client (agrouptype 1), department (2)
-- or handler (3); asqlwhere spliced (aliases m entry, c client)
select ITEMNAME, sum(INMONEY) as INMONEY, sum(OUTMONEY) as OUTMONEY from (select coalesce(case :agrouptype when '2' then m.DEPTNAME when '3' then m.BUSIUSERNAME
  else m.CLIENTNAME end, '') as ITEMNAME, m.INMONEY, m.OUTMONEY from moneyitem m left join clientitem c on c.ID = m.CLIENTID
  where m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < cast(:aenddate as timestamp) {asqlwhere}) s group by ITEMNAME order by ITEMNAME
