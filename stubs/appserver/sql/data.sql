-- Stand-in for the application server ("应用中心"), which can't be had: what a fresh install holds.
-- Passwords are stored as the md5 (hex) the app sends: admin has an empty password in the demo set, '123' in 标准账套, 商贸账套 and 资金账套.
-- The account set chosen at login gives the app name (APPCODE): 商贸账套 answers YM, 资金账套 FMS, the others IMS; all share the data below.
insert into accountset values ('演示账套', 0, 'IMS', 'BZ', '进销存', 2, '112'), ('标准账套', 0, 'IMS', 'BZ', '进销存', 2, '112'),
  ('商贸账套', 0, 'YM', 'BZ', '商贸管理', 2, '112,O'), ('资金账套', 0, 'FMS', 'BZ', '资金管理', 2, '112');
insert into roleitem values (1, 'ADMIN', '系统管理员');
insert into deptitem (ID, DEPTNAME, DATAKIND, GROUPID) values (1, '总公司', 0, 1), (2, '销售部', 0, 1), (3, '采购部', 0, 1);
alter table deptitem alter column ID restart with 4;
insert into useritem (ID, USERNO, USERNAME, USERPYM, DEPTID, DEPTNAME, GROUPID, ROLEID, ISOPERATOR, HANDPHONE) values (1, 'admin', '系统管理员', 'XTGLY', 1, '总公司', 1, 1, 1, null),
  (2, '001', '张三', 'ZS', 2, '销售部', 1, null, 0, '13700000001'), (3, '002', '李四', 'LS', 3, '采购部', 1, null, 0, '13700000002');
alter table useritem alter column ID restart with 4;
update useritem set LINKPHONE = HANDPHONE;
insert into userlogin values ('演示账套', 1, 'd41d8cd98f00b204e9800998ecf8427e'), ('标准账套', 1, '202cb962ac59075b964b07152d234b70'),
  ('商贸账套', 1, '202cb962ac59075b964b07152d234b70'), ('资金账套', 1, '202cb962ac59075b964b07152d234b70');
insert into billtypeitem values (1, '采购订单'), (2, '销售订单'), (5, '采购入库单'), (6, '销售出库单'), (7, '采购退货单'), (8, '销售退货单'),
  (11, '其他入库单'), (12, '其他出库单'), (18, '盘点单');
insert into storageitem (STONAME, ISMASTER, GROUPID) values ('主仓库', 1, 1), ('分仓库', 0, 1);
insert into funditem (FUNDNAME, ISBANK, CURRENCYNAME, CURYEAR, CURMONTH) values ('现金', 0, '人民币', 2024, 1), ('银行存款', 1, '人民币', 2024, 1);
insert into currencykind (CURRENCYNAME, CURRENCYSYMBOL, RATE_BASE) values ('人民币', '¥', 1);
insert into dataitem (DATATYPE, DATA2, DATA3) values ('结算方式', '现金', 'XJ'), ('结算方式', '转账', 'ZZ'), ('商品单位', '个', 'G'), ('商品单位', '箱', 'X'),
  ('发货方式', '送货', 'SH'), ('发货方式', '物流', 'WL'), ('发货方式', '自提', 'ZT'), ('入库类型', '采购入库', 'CGRK'), ('出库类型', '销售出库', 'XSCK'),
  ('商品类别', '商品类别', 'SPLB'), ('往来单位类别', '往来单位类别', 'WLDWLB'), ('区域', '区域', 'QY');  -- the category trees' roots (PARENTID 0)
insert into subjectitem (ID, PARENTID, SUBJECTNAME, SUBJECTCODE) values (2, 0, '收入', '2'), (3, 0, '支出', '3');
insert into param values (1, '数量格式', '0.00', '1'), (2, '金额格式', '0.00', '1'), (3, '单价格式', '0.00', '1'), (4, '重量格式', '0.00', '1'),
  (5, '默认查询日期', '3', '1'), (6, '允许负库存', '1', '1'), (7, '负库存提示', '1', '1'), (8, '启用仓库权限', '0', '0'),
  (9, '启用资金账户权限控制', '0', '0'), (10, '启用基础资料数据项权限控制', '0', '0'), (11, '操作员登录密码不能为空', '0', '0'),
  (12, '停用资金账户不显示', '1', '1'), (13, '默认仓库', '1', '1'), (14, '默认仓库名称', '主仓库', '1'),
  (15, '快递100查询授权KEY', '', '0'), (16, '快递100查询地址', '', '0'), (17, '已启用的销售价格', '3,4,5,9', '1'), (18, '已启用的采购价格', '3,11', '1'),
  (19, '普通发票税率', '3', '1'), (20, '增值税发票税率', '13', '1'), (21, '计算公式按设定顺序进行运算', '1', '1'), (22, '计算公式数据项为空可不参与计算', '1', '1');
-- the figures of the home page's cards each app offers (worked out by stat_collectdata.sql), and those admin has chosen
insert into collectitem values (1, 'IMS', '送货单数', '2'), (2, 'IMS', '送货单金额', '2'), (3, 'IMS', '采购单数', '2'), (4, 'IMS', '采购金额', '2'),
  (5, 'IMS', '退货单数', '2'), (6, 'IMS', '退货单金额', '2'), (7, 'IMS', '销售成本', '2'), (8, 'IMS', '销售毛利', '2'),
  (11, 'YM', '销售订单数', '2'), (12, 'YM', '销售订单金额', '2'), (13, 'YM', '销售单数', '2'), (14, 'YM', '销售金额', '2'), (15, 'YM', '采购订单数', '2'),
  (16, 'YM', '采购订单金额', '2'), (17, 'YM', '销售毛利', '2'), (18, 'YM', '应收款', '1'), (19, 'YM', '应付款', '1'), (20, 'YM', '现金余额', '1'), (21, 'YM', '银行余额', '1'),
  (31, 'FMS', '现金余额', '1'), (32, 'FMS', '银行余额', '1'), (33, 'FMS', '现金收入(借)', '1'), (34, 'FMS', '现金支出(贷)', '1'), (35, 'FMS', '银行收入(借)', '1'),
  (36, 'FMS', '银行支出(贷)', '1'), (37, 'FMS', '收入合计', '1'), (38, 'FMS', '支出合计', '1');
insert into usercollect (USERID, COLLECTID, ISUSE) select 1, ID, 1 from collectitem where ID in (1, 2, 3, 4, 8, 13, 14, 17, 18, 19, 20, 21, 31, 32, 33, 34, 37, 38);
-- admin's favourite functions on the home page (SaveAppList writes them) and the news, newest first: four, so that the home page's top three leave one out
insert into userworkfunc (USERID, APPCODE, FUNCTAG, DISPORDER) values (1, 'IMS', 3023, 0), (1, 'IMS', 1014, 1), (1, 'YM', 3023, 0), (1, 'YM', 1014, 1),
  (1, 'FMS', 6101, 0), (1, 'FMS', 6305, 1);
insert into newsitem (NEWSTYPE, TITLE, CONTENT, CREATEDATE) values (0, '春节放假通知', '春节期间放假七天，请各部门做好安排。', dateadd(day, -30, cast(current_date as timestamp))),
  (0, '新品上市', '牛奶250ml*24箱装本月上市。', dateadd(day, -20, cast(current_date as timestamp))),
  (0, '月底盘点安排', '月底对主仓库进行盘点。', dateadd(day, -10, cast(current_date as timestamp))),
  (0, '系统升级公告', '本周六晚进行系统升级。', dateadd(day, -1, cast(current_date as timestamp)));

-- function list (get_applist): LISTKIND yatapp = home menu, appqry = query page; FUNCKIND '1' = group, '2' = function (FUNCTAG routed by bean/FuncItem)
insert into funcitem select ID, PARENTID, A.APPCODE, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG, FUNCTAG, ID
  from (values ('IMS'), ('FMS'), ('YM'), ('CK')) A(APPCODE) cross join (values
  (1, 0, 'yatapp', '1', '基础资料', 0), (2, 1, 'yatapp', '2', '商品', 1014), (3, 1, 'yatapp', '2', '客户', 1003), (4, 1, 'yatapp', '2', '物流公司', 1004),
  (5, 1, 'yatapp', '2', '仓库', 1012), (6, 1, 'yatapp', '2', '资金账户', 1006), (7, 1, 'yatapp', '2', '操作员', 1002), (8, 1, 'yatapp', '2', '结算方式', 1009),
  (9, 1, 'yatapp', '2', '商品单位', 1028), (10, 0, 'yatapp', '1', '业务单据', 0), (12, 10, 'yatapp', '2', '销售订单', 3308),
  (13, 10, 'yatapp', '2', '销售出库', 3023), (20, 0, 'appqry', '1', '统计查询', 0),
  (21, 20, 'appqry', '2', '采购统计', 4110), (22, 20, 'appqry', '2', '销售统计', 4212), (23, 20, 'appqry', '2', '经营数据', 4501)) F(ID, PARENTID, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG);

-- form layouts: bill headers (FORMTYPE 1, @F) and lines (FORMTYPE 2, @G1), for every bill class the app opens
create table tmpform (N varchar(40), T int);
insert into tmpform values ('TFMORDERITEM_1', 1), ('TFMORDERITEM_2', 2), ('TFMINOUTITEM_5', 5), ('TFMINOUTITEM_6', 6), ('TFMINOUTITEM_7', 7),
  ('TFMINOUTITEM_8', 8), ('TFMINOUTITEM_11', 11), ('TFMINOUTITEM_12', 12), ('TFMINOUTITEM_18', 18);
insert into tmpform select N || '_I', T from tmpform where T in (2, 6, 8);
insert into tmpform select N || '_C', T from tmpform where T in (1, 2, 5, 6, 7, 8) and N not like '%_I';
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, VALUEMODE, VALUENAME, VALUEFIELD, DISPORDER)
  select N || '@F', '1', F, C, C, M, V, VF, O from tmpform cross join (values
  ('BILLNO', '单据编号', '0', null, null, 1), ('BILLDATE', '单据日期', '0', null, null, 2), ('CLIENTNAME', '往来单位', '0', null, null, 3),
  ('DESTSTONAME', '仓库', '0', null, null, 4), ('BUSIUSERNAME', '业务员', '0', null, null, 5), ('DEPTNAME', '部门', '1', 'deptitem', 'DEPTID', 6),
  ('SUMMARY', '摘要', '0', null, null, 7), ('ADDRESS', '收货地址', '0', null, null, 8), ('PAYTYPE', '结算方式', '0', null, null, 9),
  ('SENDTYPE', '发货方式', '0', null, null, 10), ('EXPRESSNAME', '物流快递', '0', null, null, 11), ('PAYACCOUNT', '付款账户', '0', null, null, 12)) P(F, C, M, V, VF, O)
  order by N, O;
-- lines: VALUEMODE 3 is a formula the app works out, 8 one the server works out (CalcFormula); the target's {FIELD}= leads a mode 8 formula
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, ISDISPLAY2, VALUEMODE, DATACALC, CALCORDER, DISPORDER)
  select N || '@G1', '2', F, C, C, D2, M, DC, CO, O from tmpform cross join (values ('GOODSCODE', '商品编号', 1, '0', null, 0, 1), ('GOODSNAME', '商品名称', 1, '0', null, 0, 2),
  ('GOODSSPEC', '规格', 1, '0', null, 0, 3), ('UNIT', '单位', 1, '0', null, 0, 4), ('NUM', '数量', 1, '0', null, 0, 5), ('UNITPRICE', '单价', 1, '0', null, 0, 6),
  ('SUMMONEY', '金额', 1, '3', '{NUM}*{UNITPRICE}*{AGIO}/100', 2, 7), ('AGIOPRICE', '折后单价', 0, '8', '{AGIOPRICE}={UNITPRICE}*{AGIO}/100', 1, 8)) P(F, C, D2, M, DC, CO, O)
  order by N, O;
drop table tmpform;

-- form layouts of the lists, pickers and statistics (FORMTYPE 2, @G1)
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER)
  select N || '@G1', '2', F, C, C, O from (values
  ('B', 'TFMSALEQUERY_6'), ('A', 'TFMQRYALLBILL'), ('B', 'TFMBILLQUERY_5'), ('B', 'TFMBILLQUERY_6'), ('B', 'TFMORDERQUERY_1'), ('B', 'TFMORDERQUERY_2'),
  ('C', 'TFMCLIENTQUERY0'), ('C', 'TFMCLIENTQUERY1'), ('C', 'TFMCLIENTQUERY2'), ('C', 'TFMCLIENTQUERY3'), ('C', 'TFMEXPRESSQUERY'), ('C', 'TFMSELCLIENT'), ('C', 'TFMSELEXPRESS'),
  ('G', 'TFMGOODSQUERY'), ('G', 'TFMSELGOODS'), ('K', 'TFMQRYSTOCKEVERY'), ('X', 'TFMGOODSITEM'), ('Q', 'TFMFUNDQUERY'),
  ('U', 'TFMUSERQUERY'), ('S', 'TFMSTORAGEQUERY'), ('M', 'TFMMONEYDETAILQRY'), ('q', 'TFMQRYFUNDDETAIL'), ('l', 'TFMMONEYITEM'), ('v', 'TFMVOUCHERITEM_67'),
  ('F', 'TFMSTATFUND'), ('r', 'TFMSTATMONEYGROUP'), ('j', 'TFMSTATMONEYSUBJECT'), ('D', 'TFMQRYSTOCKINOUTDETAIL'), ('D', 'TFMQRYSTOCKDETAIL'), ('I', 'TFMSTATSTOCKINOUT2'),
  ('TC', 'TFMSTATBILLBYCLIENT2_5'), ('TC', 'TFMSTATBILLBYCLIENT2_6'), ('TU', 'TFMSTATBILLBYUSER2_5'), ('TU', 'TFMSTATBILLBYUSER2_6'),
  ('TG', 'TFMSTATBILLBYGOODS2_5'), ('TG', 'TFMSTATBILLBYGOODS2_6'), ('T', 'TFMSTATBILLBYEXT_1'), ('T', 'TFMSTATBILLBYEXT_2'), ('E', 'TFMSTATBUSIDATA'),
  ('O', 'TFMSTATORDEREXECUTE_1'), ('O', 'TFMSTATORDEREXECUTE_2'), ('P', 'TFMSTATSALEPROFIT_60'), ('P', 'TFMSTATSALEPROFIT_61'),
  ('PD', 'TFMSTATSALEDERATE_61'), ('PL', 'TFMSTATSALELARGESS_60'), ('Y', 'TFMSTATYEARGOODS_6'), ('OC', 'TFMSTATORDERBYCLIENT_1'), ('OC', 'TFMSTATORDERBYCLIENT_2'),
  ('RP', 'TFMSTATRECPAY_1'), ('RP', 'TFMSTATRECPAY_2'), ('RD', 'TFMSTATRECPAYDETAIL_1'), ('RD', 'TFMSTATRECPAYDETAIL_2')) L(K, N)
  join (values
  ('A', 'BILLNAME', '单据类型', 0), ('A', 'BILLNO', '单据编号', 1), ('A', 'BILLDATE', '日期', 2), ('A', 'CLIENTNAME', '往来单位', 3), ('A', 'OUGHTMONEY', '金额', 4),
  ('A', 'SUMMARY', '摘要', 5), ('K', 'STONAME', '仓库', 1), ('K', 'STONUM', '库存', 2), ('K', 'STOMONEY', '库存金额', 3),
  ('B', 'BILLNO', '单据编号', 1), ('B', 'BILLDATE', '日期', 2), ('B', 'CLIENTNAME', '往来单位', 3), ('B', 'OUGHTMONEY', '金额', 4), ('B', 'SUMMARY', '摘要', 5),
  ('C', 'CLIENTCODE', '编号', 1), ('C', 'CLIENTNAME', '名称', 2), ('C', 'LINKMAN', '联系人', 3), ('C', 'MOBILEPHONE', '手机', 4), ('C', 'ADDRESS', '地址', 5),
  ('G', 'GOODSCODE', '商品编号', 1), ('G', 'GOODSNAME', '商品名称', 2), ('G', 'GOODSSPEC', '规格', 3), ('G', 'UNIT', '单位', 4), ('G', 'STONUM', '库存', 5),
  ('U', 'USERNO', '编号', 1), ('U', 'USERNAME', '姓名', 2), ('S', 'STONAME', '仓库名称', 1),
  ('X', 'UNIT', '单位', 1), ('X', 'RATIO', '换算率', 2), ('Q', 'FUNDNAME', '账户名称', 1), ('Q', 'CURRENCYNAME', '币种', 2), ('Q', 'ENDMONEY', '余额', 3),
  ('M', 'INOUTDATE', '日期', 1), ('M', 'SUMMARY', '摘要', 2), ('M', 'INMONEY', '收入', 3), ('M', 'OUTMONEY', '支出', 4), ('M', 'FUNDNAME', '账户', 5),
  ('q', 'INOUTDATE', '日期', 1), ('q', 'SUMMARY', '摘要', 2), ('q', 'INMONEY', '收入', 3), ('q', 'OUTMONEY', '支出', 4), ('q', 'ENDMONEY', '余额', 5),
  ('l', 'SUMMARY', '摘要', 1), ('l', 'NUM', '数量', 2), ('l', 'UNITPRICE', '单价', 3), ('l', 'SUMMONEY', '金额', 4),
  ('v', 'SUMMARY', '摘要', 1), ('v', 'SUBJECTNAME', '科目', 2), ('v', 'CLIENTNAME', '往来单位', 3), ('v', 'INMONEY', '借方金额', 4), ('v', 'OUTMONEY', '贷方金额', 5),
  ('v', 'DEPTID', '部门', 6),
  ('r', 'ITEMNAME', '名称', 1), ('r', 'INMONEY', '收入', 2), ('r', 'OUTMONEY', '支出', 3),
  ('j', 'SUBJECTTYPENAME', '收支类别', 1), ('j', 'INMONEY', '收入', 2), ('j', 'OUTMONEY', '支出', 3),
  ('F', 'FUNDNAME', '账户', 1), ('F', 'BEGINMONEY', '期初', 2), ('F', 'INMONEY', '收入', 3), ('F', 'OUTMONEY', '支出', 4), ('F', 'ENDMONEY', '期末', 5),
  ('D', 'BILLNO', '单据编号', 1), ('D', 'BILLDATE', '日期', 2), ('D', 'GOODSNAME', '商品名称', 3), ('D', 'NUM', '数量', 4), ('D', 'SUMMONEY', '金额', 5),
  ('I', 'GOODSNAME', '商品名称', 1), ('I', 'INNUM', '入库', 2), ('I', 'OUTNUM', '出库', 3), ('I', 'ENDNUM', '净入库', 4),
  ('T', 'ITEMNAME', '名称', 1), ('T', 'SUMNUM', '数量', 2), ('T', 'SUMMONEY', '金额', 3), ('TC', 'CLIENTNAME', '名称', 1), ('TC', 'SUMNUM', '数量', 2), ('TC', 'SUMMONEY', '金额', 3),
  ('TU', 'USERNAME', '姓名', 1), ('TU', 'SUMNUM', '数量', 2), ('TU', 'SUMMONEY', '金额', 3), ('TG', 'GOODSNAME', '商品名称', 1), ('TG', 'SUMNUM', '数量', 2), ('TG', 'SUMMONEY', '金额', 3),
  ('E', 'SALEMONEY', '销售金额', 1), ('E', 'SALEBACKMONEY', '销售退货金额', 2), ('E', 'BUYMONEY', '采购金额', 3), ('E', 'BUYBACKMONEY', '采购退货金额', 4),
  ('O', 'BILLNO', '单据编号', 1), ('O', 'GOODSNAME', '商品名称', 2), ('O', 'NUM', '数量', 3), ('O', 'EXECNUM', '已执行', 4),
  ('P', 'GOODSNAME', '商品名称', 1), ('P', 'SUMNUM', '数量', 2), ('P', 'SUMMONEY', '金额', 3), ('P', 'SUMMONEY_PROFIT', '毛利', 4),
  ('PL', 'GOODSNAME', '商品名称', 1), ('PL', 'SUMNUM', '数量', 2), ('PL', 'SUMMONEY', '金额', 3),
  ('Y', 'GOODSNAME', '商品名称', 1), ('Y', 'SUMYN', '数量', 2), ('Y', 'SUMYM', '金额', 3),
  ('PD', 'SUMMONEY', '销售金额', 1), ('PD', 'SUMMONEY_DERATE', '优惠金额', 2), ('PD', 'OUGHTMONEY', '应收金额', 3),
  ('OC', 'CLIENTNAME', '名称', 1), ('OC', 'SUMNUM', '数量', 2), ('OC', 'SUMMONEY', '金额', 3),
  ('RP', 'CLIENTNAME', '名称', 1), ('RP', 'BEGINMONEY', '期初', 2), ('RP', 'ADDMONEY', '增加', 3), ('RP', 'SUBMONEY', '减少', 4), ('RP', 'ENDMONEY', '期末', 5),
  ('RD', 'BILLNO', '单据编号', 1), ('RD', 'BILLDATE', '日期', 2), ('RD', 'BILLNAME', '单据类型', 3), ('RD', 'ADDMONEY', '增加', 4), ('RD', 'SUBMONEY', '减少', 5),
  ('RD', 'ENDMONEY', '余额', 6)) P(K, F, C, O) on P.K = L.K
  order by L.N, P.O;
-- the statistics show a caption before each figure; the business overview groups its figures in cards
update formprop set ISDISPCAP2 = 0 where FORMTYPE = '2' and PROPFIELD not in ('ITEMNAME', 'CLIENTNAME', 'USERNAME', 'GOODSNAME', 'BILLNO') and (FORMNAME like 'TFMSTATBILLBY%'
  or FORMNAME in ('TFMSTATYEARGOODS_6@G1', 'TFMSTATORDERBYCLIENT_1@G1', 'TFMSTATORDERBYCLIENT_2@G1', 'TFMSTATBUSIDATA@G1',
    'TFMSTATORDEREXECUTE_1@G1', 'TFMSTATORDEREXECUTE_2@G1') or FORMNAME like 'TFMSTATRECPAY%');
update formprop set PARENTNAMEDEF = case when PROPFIELD like 'SALE%' then '销售情况' else '采购情况' end where FORMNAME = 'TFMSTATBUSIDATA@G1';
-- the stock, bill line, receivable/payable and receipt/payment queries and the stock limits: the first field titles the item, the others show
-- their caption; so do the in/out stock statistics and details
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, ISDISPCAP2, DISPORDER)
  select N || '@G1', '2', F, C, C, case when O = 1 then 1 else 0 end, O from (values
  ('SQ', 'TFMQRYSTOCK'), ('SL', 'TFMSTOCKLIMIT'), ('BD', 'TFMQRYBILLDETAIL_1'), ('BD', 'TFMQRYBILLDETAIL_2'), ('BD', 'TFMQRYBILLDETAIL_5'),
  ('BD', 'TFMQRYBILLDETAIL_6'), ('RC', 'TFMRECPAYQUERY_50'), ('RC', 'TFMRECPAYQUERY_51'), ('BA', 'TFMBALANCEQUERY_0'), ('BA', 'TFMBALANCEQUERY_1'),
  ('BE', 'TFMBALANCEQUERY_2'), ('BE', 'TFMBALANCEQUERY_3'), ('BC', 'TFMBALANCEQUERY_4')) L(K, N)
  join (values
  ('SQ', 'GOODSNAME', '商品名称', 1), ('SQ', 'GOODSCODE', '商品编号', 2), ('SQ', 'GOODSSPEC', '规格', 3), ('SQ', 'UNIT', '单位', 4), ('SQ', 'STONUM', '库存', 5),
  ('SQ', 'STOMONEY', '库存金额', 6), ('SQ', 'LIMITLNUM', '库存下限', 7), ('SQ', 'LIMINHNUM', '库存上限', 8),
  ('SL', 'GOODSNAME', '商品名称', 1), ('SL', 'GOODSCODE', '商品编号', 2), ('SL', 'GOODSSPEC', '规格', 3), ('SL', 'UNIT', '单位', 4),
  ('SL', 'LIMITLNUM', '库存下限', 5), ('SL', 'LIMINHNUM', '库存上限', 6),
  ('BD', 'BILLNO', '单据编号', 1), ('BD', 'BILLDATE', '日期', 2), ('BD', 'CLIENTNAME', '往来单位', 3), ('BD', 'GOODSNAME', '商品名称', 4),
  ('BD', 'NUM', '数量', 5), ('BD', 'UNITPRICE', '单价', 6), ('BD', 'SUMMONEY', '金额', 7),
  ('RC', 'RELBILLNO', '单据编号', 1), ('RC', 'BILLDATE', '日期', 2), ('RC', 'CLIENTNAME', '往来单位', 3), ('RC', 'OUGHTMONEY', '金额', 4),
  ('RC', 'PAYMONEY', '已结金额', 5), ('RC', 'NOPAYMONEY', '未结金额', 6),
  ('BA', 'BILLNO', '单据编号', 1), ('BA', 'BILLDATE', '日期', 2), ('BA', 'CLIENTNAME', '往来单位', 3), ('BA', 'PAYTYPE', '结算方式', 4),
  ('BA', 'PAYMONEY', '金额', 5), ('BA', 'PAYACCOUNT', '账户', 6),
  ('BE', 'BILLNO', '单据编号', 1), ('BE', 'BILLDATE', '日期', 2), ('BE', 'EXPRESSNAME', '物流公司', 3), ('BE', 'AGENTMONEY', '代收付金额', 4),
  ('BC', 'BILLNO', '单据编号', 1), ('BC', 'BILLDATE', '日期', 2), ('BC', 'EXPRESSNAME', '物流公司', 3), ('BC', 'CARRYMONEY', '运费', 4)) P(K, F, C, O) on P.K = L.K
  order by L.N, P.O;
update formprop set ISDISPCAP2 = 0 where FORMNAME in ('TFMSTATSTOCKINOUT2@G1', 'TFMQRYSTOCKINOUTDETAIL@G1', 'TFMQRYSTOCKDETAIL@G1') and DISPORDER > 1;

-- form layouts of the goods, client, express company and employee records (FORMTYPE 1, @F)
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER)
  select N || '@F', '1', F, C, C, O from (values ('G', 'TFMGOODSITEM'), ('C', 'TFMCLIENTITEM'), ('E', 'TFMEXPRESSITEM'), ('U', 'TFMUSERITEM'), ('n', 'TFMMONEYITEM')) L(K, N)
  join (values
  ('G', 'GOODSCODE', '商品编号', 1), ('G', 'GOODSNAME', '商品名称', 2), ('G', 'GOODSPYM', '拼音码', 3), ('G', 'GOODSSPEC', '规格', 4), ('G', 'GOODSTYPENAME', '商品类别', 5),
  ('G', 'UNIT', '单位', 6), ('G', 'BARCODE1', '条码', 7), ('G', 'PRICEIN1', '进价', 8), ('G', 'PRICEPRE1', '售价', 9), ('G', 'PRICERETAIL', '零售价', 10),
  ('G', 'COSTPRICE', '成本价', 11), ('G', 'NOTE', '备注', 12),
  ('C', 'CLIENTCODE', '编号', 1), ('C', 'CLIENTNAME', '名称', 2), ('C', 'CLIENTPYM', '拼音码', 3), ('C', 'LINKMAN', '联系人', 4), ('C', 'MOBILEPHONE', '手机', 5),
  ('C', 'TELEPHONE', '电话', 6), ('C', 'ADDRESS', '地址', 7), ('C', 'BUSIUSERNAME', '业务员', 8), ('C', 'PAYTYPE', '结算方式', 9), ('C', 'SENDTYPE', '发货方式', 10),
  ('C', 'DEFEXPRESSNAME', '默认物流', 11),
  ('E', 'CLIENTCODE', '快递代码', 1), ('E', 'CLIENTNAME', '名称', 2), ('E', 'LINKMAN', '联系人', 3), ('E', 'TELEPHONE', '电话', 4),
  ('U', 'USERNO', '编号', 1), ('U', 'USERNAME', '姓名', 2), ('U', 'USERPYM', '拼音码', 3), ('U', 'DEPTNAME', '部门', 4), ('U', 'HANDPHONE', '手机', 5),
  ('n', 'INOUTDATE', '日期', 1), ('n', 'CREDENCEWORD', '凭证字', 2), ('n', 'CREDENCENO', '凭证号', 3), ('n', 'FUNDNAME', '资金账户', 4), ('n', 'SUMMARY', '摘要', 5),
  ('n', 'INMONEY', '收入金额', 6), ('n', 'OUTMONEY', '支出金额', 7), ('n', 'CLIENTNAME', '往来单位', 8), ('n', 'SUBJECTTYPENAME', '收支类别', 9),
  ('n', 'BUSIUSERNAME', '经手人', 10), ('n', 'DEPTNAME', '部门', 11), ('n', 'NOTE', '备注', 12)) P(K, F, C, O) on P.K = L.K
  order by L.N, P.O;

-- clients (CTYPE 2), suppliers (1) and express companies (3, CLIENTCODE = the company code of the tracking service)
insert into clientitem (ID, CTYPE, CLIENTCODE, CLIENTNAME, CLIENTPYM, LINKMAN, MOBILEPHONE, TELEPHONE, ADDRESS, BUSIUSERID, BUSIUSERNAME, BUSIDEPTID,
  SENDTYPE, DEFEXPRESSID, DEFEXPRESSNAME, PAYTYPE, AGIO, GROUPID) values
  (1, 1, 'GYS001', '华东食品有限公司', 'HDSPYXGS', '王经理', '13900000001', '021-50000001', '上海市浦东新区张江路1号', 3, '李四', 3, null, null, null, '转账', 100, 1),
  (2, 1, 'GYS002', '南方饮料厂', 'NFYLC', '陈经理', '13900000002', '020-80000002', '广州市天河区体育西路2号', 3, '李四', 3, null, null, null, '转账', 100, 1),
  (3, 2, 'KH001', '明珠超市', 'MZCS', '赵店长', '13800000001', '0571-88000001', '杭州市西湖区文三路1号', 2, '张三', 2, '物流', 5, '顺丰速运', '现金', 95, 1),
  (4, 2, 'KH002', '阳光便利店', 'YGBLD', '孙老板', '13800000002', '0571-88000002', '杭州市拱墅区莫干山路2号', 2, '张三', 2, '送货', null, null, '现金', 100, 1),
  (5, 3, 'shunfeng', '顺丰速运', 'SFSY', '客服', null, '95338', null, null, null, null, null, null, null, null, 100, 1),
  (6, 3, 'zhongtong', '中通快递', 'ZTKD', '客服', null, '95311', null, null, null, null, null, null, null, null, 100, 1);
alter table clientitem alter column ID restart with 7;
insert into clientaddress (CLIENTID, TAKENAME, LINKMAN, HANDPHONE, TELEPHONE, ADDRESS) values
  (3, '明珠超市总店', '赵店长', '13800000001', '0571-88000001', '杭州市西湖区文三路1号'), (3, '明珠超市城西店', '钱店长', '13800000011', '0571-88000011', '杭州市西湖区古墩路8号');

-- goods (DISPORDER pages the goods search) and their opening stock
insert into goodsitem (ID, GOODSCODE, GOODSNAME, GOODSSPEC, GOODSPYM, UNIT, BASEUNIT, RATIO, BARCODE1, COSTPRICE, PRICEHIGH, PRICELOW, PRICEIN1, PRICEIN2,
  PRICEPRE1, PRICEPRE2, PRICEPRE3, PRICEPRE4, PRICERETAIL, PRICEWHOLE, DISPORDER) values
  (1, 'SP001', '矿泉水', '550ml*24', 'KQS', '箱', '箱', 1, '6901234567892', 20, 25, 22, 20, 20, 30, 29, 28, 27, 36, 28, 1),
  (2, 'SP002', '橙汁', '1L*12', 'CZ', '箱', '箱', 1, '6901234567908', 48, 55, 52, 48, 48, 66, 64, 62, 60, 78, 62, 2),
  (3, 'SP003', '饼干', '200g', 'BG', '包', '包', 1, '6901234567915', 5, 6, 6, 5, 5, 8, 7.8, 7.5, 7.2, 9.9, 7.5, 3),
  (4, 'SP004', '方便面', '5连包', 'FBM', '袋', '袋', 1, '6901234567922', 8, 9.5, 9, 8, 8, 12, 11.5, 11, 10.5, 14.5, 11, 4),
  (5, 'SP005', '牛奶', '250ml*24', 'NN', '箱', '箱', 1, '6901234567939', 50, 56, 55, 50, 50, 72, 70, 68, 66, 84, 68, 5);
alter table goodsitem alter column ID restart with 6;
alter sequence seq_goodsorder restart with 6;
-- the pictures of 矿泉水: the main one (a red 2x2 picture) and a blue 3x3 one; its auxiliary unit: a pallet of 40 boxes
insert into goodspic (ID, GOODSID, DISPORDER, ISDEFAULT) values (1, 1, 1, 1), (2, 1, 2, 0);
alter table goodspic alter column ID restart with 3;
update goodspic_content set CONTENT = case ID when 1
  then X'89504e470d0a1a0a0000000d4948445200000002000000020802000000fdd49a730000001049444154789c63f8cfc000440c100a001fee03fd8b5f14d40000000049454e44ae426082'
  else X'89504e470d0a1a0a0000000d4948445200000003000000030802000000d94a22e80000000f49444154789c636060f80f43982c007da008f81f5bc3230000000049454e44ae426082' end;
insert into goodsunit (GOODSID, UNIT, RATIO) values (1, '托', 40);
insert into stockinit (STOID, GOODSID, STONUM, STOMONEY) values (1, 1, 100, 2000), (1, 2, 50, 2400), (1, 3, 200, 1000), (1, 4, 80, 640), (2, 1, 30, 600);
insert into clientprice (CTYPE, CLIENTID, GOODSID, CLIENTNAME, CLIENTCODE, CLIENTPYM, GOODSNAME, GOODSCODE, GOODSPYM, GOODSSPEC, UNIT, UNITPRICE2, UNITPRICE6, AGIO2, AGIO6)
  select c.CTYPE, c.ID, g.ID, c.CLIENTNAME, c.CLIENTCODE, c.CLIENTPYM, g.GOODSNAME, g.GOODSCODE, g.GOODSPYM, g.GOODSSPEC, g.UNIT, 64, 64, 100, 100
  from clientitem c join goodsitem g on g.ID = 2 where c.ID = 3;

-- a few bills of each kind the app offers: orders 1 and 2 (app_order), purchase-in 5, sales-out 6, purchase return 7, sales return 8 (app_bill);
-- dated today and yesterday (minutes from midnight); STATE 1 saved, 2 audited
insert into app_order (ID, BILLTYPE, BILLNO, BILLDATE, CREATEDATE, STATE, STATE2, EXESTATE, PHASENUM, PHASENAME, CLIENTID, CLIENTCODE, CLIENTNAME, DESTSTOID, DESTSTONAME,
  BUSIUSERID, BUSIUSERNAME, DEPTID, DEPTNAME, CREATEUSERID, CREATEUSERNAME, GROUPID, GROUPNAME, SUMMARY)
  select H.ID, H.T, H.NO, dateadd(minute, H.M, cast(current_date as timestamp)), dateadd(minute, H.M, cast(current_date as timestamp)), H.S, 1, H.E, 0, case H.S when 2 then '已审核' else '未审核' end,
  c.ID, c.CLIENTCODE, c.CLIENTNAME, 1, '主仓库', c.BUSIUSERID, c.BUSIUSERNAME, c.BUSIDEPTID, d.DEPTNAME, 1, '系统管理员', 1, '总公司', H.SUMMARY
  from (values (1, 1, 'CD0001', -840, 2, 1, 1, '进货'), (2, 2, 'XD0001', 600, 2, 0, 3, '周末备货'), (3, 2, 'XD0002', 630, 1, 0, 4, null))
  H(ID, T, NO, M, S, E, C, SUMMARY) join clientitem c on c.ID = H.C left join deptitem d on d.ID = c.BUSIDEPTID;
insert into orderdetail (ID, BILLID, DISPORDER, KEYSTR, GOODSID, GOODSCODE, GOODSNAME, GOODSSPEC, UNIT, BASEUNIT, RATIO, NUM, BASENUM, UNITPRICE, AGIOPRICE,
  BASEUNITPRICE, BASEAGIOPRICE, TAXPRICE, BASETAXPRICE, SUMMONEY, COSTPRICE, DESTSTOID, DESTSTONAME, EXECNUM, NOEXECNUM)
  select L.ID, L.B, L.O, cast(random_uuid() as varchar), g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, g.BASEUNIT, 1, L.NUM, L.NUM, L.P, L.P, L.P, L.P, L.P, L.P,
  L.NUM * L.P, g.COSTPRICE, 1, '主仓库', L.X, L.NUM - L.X
  from (values (1, 1, 1, 1, 50, 20, 50), (2, 1, 2, 2, 20, 48, 0), (3, 2, 1, 1, 10, 30, 0), (4, 2, 2, 3, 40, 8, 0), (5, 3, 1, 4, 20, 12, 0))
  L(ID, B, O, G, NUM, P, X) join goodsitem g on g.ID = L.G;
alter table orderdetail alter column ID restart with 6;
insert into app_bill (ID, BILLTYPE, BILLNO, BILLDATE, CREATEDATE, STATE, STATE2, PHASENUM, PHASENAME, CLIENTID, CLIENTCODE, CLIENTNAME, DESTSTOID, DESTSTONAME,
  BUSIUSERID, BUSIUSERNAME, DEPTID, DEPTNAME, CREATEUSERID, CREATEUSERNAME, GROUPID, GROUPNAME, SUMMARY, RELBILL, EXPRESSID, EXPRESSNAME, EXPRESSNO, ISPAYCARRY, CARRYMONEY)
  select H.ID, H.T, H.NO, dateadd(minute, H.M, cast(current_date as timestamp)), dateadd(minute, H.M, cast(current_date as timestamp)), H.S, 1, 0, case H.S when 2 then '已审核' else '未审核' end,
  c.ID, c.CLIENTCODE, c.CLIENTNAME, 1, '主仓库', c.BUSIUSERID, c.BUSIUSERNAME, c.BUSIDEPTID, d.DEPTNAME, 1, '系统管理员', 1, '总公司', H.SUMMARY, H.REL,
  x.ID, x.CLIENTNAME, H.XNO, 0, H.CARRY
  from (values (11, 5, 'RK0001', -780, 2, 1, '进货', 'CD0001', null, null, 0), (12, 5, 'RK0002', 660, 1, 2, null, null, null, null, 0),
    (13, 6, 'CK0001', 690, 2, 3, '送货', null, 5, 'SF1234567890', 15), (14, 6, 'CK0002', 700, 1, 4, null, null, null, null, 0),
    (15, 7, 'TH0001', 710, 2, 1, '破损退货', null, null, null, 0), (16, 8, 'XT0001', 720, 1, 3, '临期退回', null, null, null, 0))
  H(ID, T, NO, M, S, C, SUMMARY, REL, X, XNO, CARRY) join clientitem c on c.ID = H.C left join deptitem d on d.ID = c.BUSIDEPTID left join clientitem x on x.ID = H.X;
insert into billdetail (ID, BILLID, DISPORDER, KEYSTR, GOODSID, GOODSCODE, GOODSNAME, GOODSSPEC, UNIT, BASEUNIT, RATIO, NUM, BASENUM, UNITPRICE, AGIOPRICE,
  BASEUNITPRICE, BASEAGIOPRICE, TAXPRICE, BASETAXPRICE, SUMMONEY, COSTPRICE, COSTMONEY, DESTSTOID, DESTSTONAME, INOUTTAG, RELBILL, RELBILLTYPE, RELBILLID, RELDETAILID)
  select L.ID, L.B, L.O, cast(random_uuid() as varchar), g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, g.BASEUNIT, 1, L.NUM, L.NUM * L.TAG, L.P, L.P, L.P, L.P, L.P, L.P,
  L.NUM * L.P, g.COSTPRICE, L.NUM * g.COSTPRICE, 1, '主仓库', L.TAG, case when L.RD is not null then 'CD0001' end, case when L.RD is not null then 1 end,
  case when L.RD is not null then 1 end, L.RD
  from (values (1, 11, 1, 1, 50, 20, 1, 1), (2, 12, 1, 5, 10, 50, 1, null), (3, 13, 1, 1, 5, 30, -1, null), (4, 13, 2, 3, 20, 8, -1, null),
    (5, 14, 1, 4, 10, 12, -1, null), (6, 15, 1, 2, 2, 48, -1, null), (7, 16, 1, 3, 2, 8, 1, null))
  L(ID, B, O, G, NUM, P, TAG, RD) join goodsitem g on g.ID = L.G;
-- a stocktake (18) of the main warehouse three days back, not audited: the counted quantity NUM3 against the stock STOCKNUM,
-- NUM their difference (in above 0, out below); the last goods is not counted yet (no NUM3)
insert into app_bill (ID, BILLTYPE, BILLNO, BILLDATE, CREATEDATE, STATE, STATE2, PHASENUM, PHASENAME, DESTSTOID, DESTSTONAME, DEPTID, DEPTNAME,
  CREATEUSERID, CREATEUSERNAME, GROUPID, GROUPNAME) values (17, 18, 'PD0001', dateadd(day, -3, cast(current_date as timestamp)),
  dateadd(day, -3, cast(current_date as timestamp)), 1, 1, 0, '未审核', 1, '主仓库', 1, '总公司', 1, '系统管理员', 1, '总公司');
insert into billdetail (ID, BILLID, DISPORDER, KEYSTR, GOODSID, GOODSCODE, GOODSNAME, GOODSSPEC, UNIT, BASEUNIT, RATIO, STOCKNUM, NUM3, NUM, BASENUM,
  UNITPRICE, AGIOPRICE, TAXPRICE, BASEUNITPRICE, SUMMONEY, COSTPRICE, DESTSTOID, DESTSTONAME, INOUTTAG)
  select L.ID, 17, L.O, cast(random_uuid() as varchar), g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, g.BASEUNIT, 1, L.S, L.C, coalesce(L.C - L.S, 0),
  coalesce(L.C - L.S, 0), g.COSTPRICE, g.COSTPRICE, g.COSTPRICE, g.COSTPRICE, coalesce(L.C - L.S, 0) * g.COSTPRICE, g.COSTPRICE, 1, '主仓库', sign(coalesce(L.C - L.S, 0))
  from (values (8, 1, 1, 145, 147), (9, 2, 2, 50, 48), (10, 3, 3, 180, 180), (11, 4, 4, 80, null)) L(ID, O, G, S, C) join goodsitem g on g.ID = L.G;
alter table billdetail alter column ID restart with 12;
insert into app_rela (BILLID, BILLTYPE, DETAILID, RELDETAILID, RELBILLID, RELBILLTYPE, DISPORDER) values (11, 5, 1, 1, 1, 1, 1);
update app_order b set SUMNUM = (select sum(NUM) from orderdetail where BILLID = b.ID), SUMMONEY = (select sum(SUMMONEY) from orderdetail where BILLID = b.ID);
update app_bill b set SUMNUM = (select sum(NUM) from billdetail where BILLID = b.ID), SUMMONEY = (select sum(SUMMONEY) from billdetail where BILLID = b.ID);
update app_order set OUGHTMONEY = SUMMONEY;
update app_bill set OUGHTMONEY = SUMMONEY;
-- money paid with the purchase return TH0001 (received back) and the sales return XT0001 (paid back)
update app_bill set PAYTYPE = '转账', PAYMONEY = 96, PAYACCOUNT = '银行存款 96.0' where ID = 15;
update app_bill set PAYTYPE = '现金', PAYMONEY = 16, PAYACCOUNT = '现金 16.0' where ID = 16;
-- the functions of the goods and trading apps (not FMS): master data, bills, receipts and payments, receivables and payables, stock,
-- statistics and queries; APPS I: IMS, YM and CK, Y: YM and CK only (under IMS the 更多 filters of the bill list and the line query
-- are built for sales types only, ListBillQryActivityMore.java:491, QryBillDetailActivityMore.java:438-449)
insert into funcitem select ID, PARENTID, A.APPCODE, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG, FUNCTAG, ID
  from (values ('IMS', 'I'), ('YM', 'I'), ('CK', 'I'), ('YM', 'Y'), ('CK', 'Y')) A(APPCODE, APPS) join (values
  (71, 1, 'yatapp', '2', '供应商', 1025, 'I'), (72, 1, 'yatapp', '2', '商品类别', 1027, 'I'), (73, 1, 'yatapp', '2', '往来单位类别', 1026, 'I'),
  (74, 1, 'yatapp', '2', '区域', 1007, 'I'), (75, 1, 'yatapp', '2', '客户价格', 1029, 'I'), (76, 1, 'yatapp', '2', '供应商价格', 1030, 'I'),
  (11, 10, 'yatapp', '2', '采购订单', 3001, 'Y'), (14, 10, 'yatapp', '2', '采购入库', 3024, 'Y'), (77, 10, 'yatapp', '2', '采购开单', 3002, 'Y'),
  (78, 10, 'yatapp', '2', '采购退货', 3003, 'Y'), (79, 10, 'yatapp', '2', '销售下单', 3005, 'I'), (80, 10, 'yatapp', '2', '销售开单', 3006, 'I'),
  (81, 10, 'yatapp', '2', '销售退货', 3007, 'I'), (82, 10, 'yatapp', '2', '送货单', 3302, 'I'),
  (60, 0, 'yatapp', '1', '往来资金', 0, 'I'), (61, 60, 'yatapp', '2', '收款单', 3101, 'I'), (62, 60, 'yatapp', '2', '付款单', 3102, 'I'),
  (63, 60, 'yatapp', '2', '物流代收款', 3103, 'I'), (64, 60, 'yatapp', '2', '物流代付款', 3104, 'I'), (65, 60, 'yatapp', '2', '物流运费', 3105, 'I'),
  (66, 60, 'yatapp', '2', '应付款', 3106, 'I'), (67, 60, 'yatapp', '2', '应收款', 3107, 'I'), (24, 20, 'appqry', '2', '经营状况表', 3322, 'I'),
  (68, 20, 'appqry', '2', '库存查询', 4001, 'I'), (69, 20, 'appqry', '2', '采购明细', 4106, 'Y'), (70, 20, 'appqry', '2', '销售明细', 4206, 'I'),
  (90, 0, 'appqry', '1', '采购报表', 0, 'I'), (91, 90, 'appqry', '2', '采购统计(按供应商)', 4109, 'I'), (92, 90, 'appqry', '2', '采购统计(按经手人)', 4112, 'I'),
  (93, 90, 'appqry', '2', '采购订单排行', 4103, 'I'), (94, 90, 'appqry', '2', '采购订单执行', 4104, 'I'), (95, 90, 'appqry', '2', '采购订单明细', 4102, 'Y'),
  (100, 0, 'appqry', '1', '销售报表', 0, 'I'), (101, 100, 'appqry', '2', '销售统计(按客户)', 4211, 'I'), (102, 100, 'appqry', '2', '销售统计(按业务员)', 4214, 'I'),
  (103, 100, 'appqry', '2', '销售统计(按物流)', 3316, 'I'), (104, 100, 'appqry', '2', '销售统计(按扩展信息)', 3317, 'I'),
  (105, 100, 'appqry', '2', '销售订单排行', 4201, 'I'), (106, 100, 'appqry', '2', '销售订单明细', 4202, 'I'), (107, 100, 'appqry', '2', '订单明细', 4203, 'I'),
  (108, 100, 'appqry', '2', '销售订单执行', 4204, 'I'), (109, 100, 'appqry', '2', '销售单明细', 4220, 'I'), (110, 100, 'appqry', '2', '销售毛利汇总', 4219, 'I'),
  (111, 100, 'appqry', '2', '销售优惠汇总', 4221, 'I'), (112, 100, 'appqry', '2', '销售赠品汇总', 4222, 'I'), (113, 100, 'appqry', '2', '销售年度汇总', 3318, 'I'),
  (114, 100, 'appqry', '2', '销售年度汇总(按商品类别)', 3320, 'I'), (115, 100, 'appqry', '2', '销售年度汇总(按客户)', 3319, 'I'),
  (116, 100, 'appqry', '2', '销售年度汇总(按业务员)', 3321, 'I'), (120, 0, 'appqry', '1', '往来报表', 0, 'I'), (121, 120, 'appqry', '2', '应收款汇总', 4404, 'I'),
  (122, 120, 'appqry', '2', '应收款明细', 4412, 'I'), (123, 120, 'appqry', '2', '应付款汇总', 4410, 'I'), (124, 120, 'appqry', '2', '应付款明细', 4411, 'I'))
  F(ID, PARENTID, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG, APPS) on F.APPS = A.APPS;
-- an extension field of the sales-out CK0001 (sales by extension field)
update app_bill set EXT1 = '批发' where ID = 13;

-- an attachment of the sales-out CK0001: a picture, kept as a server file
insert into billattach (BILLID, BILLTYPE, FILENAME, FILEPATH) values (13, 6, '签收单.png', 'attach/13/签收单.png');
insert into serverfile values ('attach/13/签收单.png', X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc000000114944415478da6338636c8c15310c2d09000aca4c81a8a047700000000049454e44ae426082');

-- the cashier journal (app FMS): its functions, voucher words, summaries, income and expense types, the accounts' opening balances,
-- entries of today and yesterday (minutes from midnight; STATE 0 saved, 1 audited) with a line, and two accounting vouchers
insert into funcitem select ID, PARENTID, 'FMS', LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG, FUNCTAG, ID from (values
  (30, 0, 'yatapp', '1', '出纳管理', 0), (31, 30, 'yatapp', '2', '现金日记账', 6101), (32, 30, 'yatapp', '2', '银行日记账', 6102), (33, 30, 'yatapp', '2', '日记账查询', 6305),
  (40, 0, 'appqry', '1', '资金报表', 0), (41, 40, 'appqry', '2', '资金日报表', 6303), (42, 40, 'appqry', '2', '资金收支汇总', 6304), (43, 40, 'appqry', '2', '资金分组汇总', 6306),
  (44, 40, 'appqry', '2', '收支类别汇总', 6307), (45, 40, 'appqry', '2', '现金银行汇总表', 4508), (46, 40, 'appqry', '2', '现金银行明细表', 4509),
  (47, 40, 'appqry', '2', '凭证明细查询', 4510), (34, 1, 'yatapp', '2', '凭证字', 1021), (35, 1, 'yatapp', '2', '收支类别', 1022),
  (36, 1, 'yatapp', '2', '常用摘要', 1023), (37, 1, 'yatapp', '2', '费用项目', 1031)) F(ID, PARENTID, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG);
insert into dataitem (DATATYPE, DATA2, DATA3) values ('凭证字', '现收', 'XS'), ('凭证字', '现付', 'XF'), ('凭证字', '银收', 'YS'), ('凭证字', '银付', 'YF'),
  ('常用摘要', '销售收款', 'XSSK'), ('常用摘要', '支付货款', 'ZFHK'), ('常用摘要', '购买办公用品', 'GMBGYP');
insert into subjecttypeitem (ID, PARENTID, SUBJECTTYPENAME, SUBJECTTYPEPYM) values (1, 0, '收支类别', 'SZLB'), (2, 1, '销售收入', 'XSSR'), (3, 1, '办公费用', 'BGFY'),
  (4, 1, '采购付款', 'CGFK');
alter table subjecttypeitem alter column ID restart with 5;
update funditem set BEGINMONEY = case ISBANK when 1 then 20000 else 1000 end, BEGINDATE = timestamp '2024-01-01 00:00:00';
insert into moneyitem (ID, INOUTDATE, FUNDID, FUNDNAME, ISBANK, CURRENCYNAME, RATE_BASE, INMONEY, OUTMONEY, CREDENCEWORD, CREDENCENO, SUMMARY, CLIENTID, CLIENTNAME,
  SUBJECTTYPEID, SUBJECTTYPENAME, BUSIUSERID, BUSIUSERNAME, DEPTID, DEPTNAME, STATE, SOURCETAG)
  select E.ID, dateadd(minute, E.M, cast(current_date as timestamp)), f.ID, f.FUNDNAME, f.ISBANK, f.CURRENCYNAME, f.RATE_BASE, E.I, E.O, E.W, E.NO, E.SUMMARY, c.ID, c.CLIENTNAME,
  t.ID, t.SUBJECTTYPENAME, 1, '系统管理员', 1, '总公司', E.S, 0
  from (values (1, 540, 1, 500, 0, '现收', '1', '销售收款', 3, '销售收入', 1), (2, 630, 1, 0, 120, '现付', '1', '购买办公用品', null, '办公费用', 0),
    (3, -540, 2, 2000, 0, '银收', '1', '销售收款', 4, '销售收入', 1), (4, -480, 2, 0, 800, '银付', '1', '支付货款', 1, '采购付款', 0))
  E(ID, M, F, I, O, W, NO, SUMMARY, C, T, S) join funditem f on f.ID = E.F left join clientitem c on c.ID = E.C join subjecttypeitem t on t.SUBJECTTYPENAME = E.T;
alter table moneyitem alter column ID restart with 5;
insert into moneydetail (MONEYID, SUMMARY, NUM, UNITPRICE, SUMMONEY) values (2, '复印纸', 4, 30, 120);
update formprop set ISDISPLAY2 = 0 where FORMNAME = 'TFMVOUCHERITEM_67@G1' and PROPFIELD = 'DEPTID';
insert into voucheritem (ID, BILLNO, BILLDATE, CREDENCEWORD, CREDENCENO, STATE, ISPASS) values
  (1, 'PZ0001', dateadd(minute, 540, cast(current_date as timestamp)), '记', '1', 2, 1), (2, 'PZ0002', dateadd(minute, -540, cast(current_date as timestamp)), '记', '2', 1, null);
alter table voucheritem alter column ID restart with 3;
insert into voucherdetail (BILLID, DISPORDER, SUMMARY, SUBJECTCODE, SUBJECTNAME, CLIENTID, CLIENTNAME, INMONEY, OUTMONEY) values
  (1, 1, '销售收款', '1001', '库存现金', null, null, 500, 0), (1, 2, '销售收款', '6001', '主营业务收入', 3, '明珠超市', 0, 500),
  (2, 1, '销售收款', '1002', '银行存款', null, null, 2000, 0), (2, 2, '销售收款', '1122', '应收账款', 4, '阳光便利店', 0, 2000);
