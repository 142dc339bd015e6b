-- Stand-in for the application server ("应用中心"), which can't be had: a client's delivery addresses
select ID, TAKENAME, LINKMAN, HANDPHONE, TELEPHONE, ADDRESS from clientaddress where cast(CLIENTID as varchar) = :CLIENTID order by ID
