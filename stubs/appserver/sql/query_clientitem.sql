-- Stand-in for the application server ("应用中心"), which can't be had: clients of a kind (actype 0 other, 1 supplier, 2 customer, 3 express, 4 suppliers and
-- customers), awhere and awhererow spliced
select c.* from clientitem c where (cast(c.CTYPE as varchar) = :actype or :actype = '4' and c.CTYPE in (1, 2)) {awhere} order by c.ID {awhererow}
