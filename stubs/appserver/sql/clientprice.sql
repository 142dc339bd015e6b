-- Stand-in for the application server ("应用中心"), which can't be had: the agreed prices of clients and suppliers (C) for goods (G),
-- filtered by the app's where-expression on their fields
select p.ID, C.CTYPE, p.CLIENTID, p.GOODSID, C.CLIENTNAME, C.CLIENTCODE, C.CLIENTPYM, G.GOODSNAME, G.GOODSCODE, G.GOODSPYM, G.GOODSSPEC, G.UNIT,
  p.UNITPRICE1, p.UNITPRICE2, p.UNITPRICE5, p.UNITPRICE6, p.UNITPRICE55, p.UNITPRICE66, p.AGIO1, p.AGIO2, p.AGIO5, p.AGIO6, p.AGIO55, p.AGIO66,
  p.BILLDATE1, p.BILLDATE2, p.BILLDATE5, p.BILLDATE6, p.BILLDATE55, p.BILLDATE66
from clientprice p join clientitem C on C.ID = p.CLIENTID join goodsitem G on G.ID = p.GOODSID where 1 = 1 /*where*/ order by p.ID
