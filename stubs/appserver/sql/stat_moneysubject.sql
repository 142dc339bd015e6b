-- Stand-in for the application server ("应用中心"), which can't be had: money from abegindate to aenddate (exclusive) by income and expense type;
-- asqlwhere spliced (alias m)
select m.SUBJECTTYPEID, coalesce(m.SUBJECTTYPENAME, '') as SUBJECTTYPENAME, sum(m.INMONEY) as INMONEY, sum(m.OUTMONEY) as OUTMONEY from moneyitem m
where m.INOUTDATE >= cast(:abegindate as timestamp) and m.INOUTDATE < cast(:aenddate as timestamp) {asqlwhere}
group by m.SUBJECTTYPEID, m.SUBJECTTYPENAME order by m.SUBJECTTYPEID
