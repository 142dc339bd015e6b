-- Stand-in for the application server ("应用中心"), which can't be had: clients of a kind (actype 1 supplier, 2 customer, 3 express, 0 and 4
-- any trading party; CTYPE 0 is a client and supplier), awhere and awhererow spliced
select c.* from clientitem c where (cast(c.CTYPE as varchar) = :actype or c.CTYPE = 0 and :actype <> '3' or :actype in ('0', '4') and c.CTYPE in (1, 2))
  {awhere} order by c.ID {awhererow}
