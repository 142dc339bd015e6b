-- Stand-in for the application server ("应用中心"), which can't be had: the fund accounts, each with its balance (ENDMONEY) after its opening balance and all its entries
select f.*, f.BEGINMONEY + coalesce((select sum(coalesce(m.INMONEY, 0) - coalesce(m.OUTMONEY, 0)) from moneyitem m where m.FUNDID = f.ID), 0) as ENDMONEY from funditem f
