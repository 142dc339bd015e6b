-- Stand-in for the application server ("应用中心"), which can't be had: receipts and payments of bills (fragments spliced)
select * from (select b.ID, b.BILLTYPE, b.BILLNO, b.STATE, b.CLIENTNAME, b.PAYTYPE, b.PAYMONEY, b.PAYACCOUNT, b.EXPRESSNAME, b.AGENTMONEY, b.CARRYMONEY, b.BILLDATE from app_bill b {ASQLWHERE}) q {AWHEREDATE} order by BILLDATE {AWHEREROW}
