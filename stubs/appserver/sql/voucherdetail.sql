-- Stand-in for the application server ("应用中心"), which can't be had: the lines of the accounting vouchers with their voucher's number, date, word and state;
-- the app saves them back to the table voucherdetail
select d.*, b.BILLNO, b.BILLDATE, b.CREDENCEWORD, b.CREDENCENO, b.STATE, b.ISPASS from voucherdetail d join voucheritem b on b.ID = d.BILLID
order by b.BILLDATE, b.ID, d.DISPORDER
