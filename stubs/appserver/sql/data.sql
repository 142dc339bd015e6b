-- Stand-in for the application server ("应用中心"), which can't be had: what a fresh install holds.
-- Passwords are stored as the md5 (hex) the app sends: admin has an empty password in the demo set, '123' in 标准账套.
insert into accountset values ('演示账套', 0, 'IMS', 'BZ', '进销存', 2), ('标准账套', 0, 'IMS', 'BZ', '进销存', 2);
insert into roleitem values (1, 'ADMIN', '系统管理员');
insert into deptitem (ID, DEPTNAME, DATAKIND, GROUPID) values (1, '总公司', 0, 1);
insert into useritem (ID, USERNO, USERNAME, DEPTID, GROUPID, ROLEID) values (1, 'admin', '系统管理员', 1, 1, 1);
alter table useritem alter column ID restart with 2;
insert into userlogin values ('演示账套', 1, 'd41d8cd98f00b204e9800998ecf8427e'), ('标准账套', 1, '202cb962ac59075b964b07152d234b70');
insert into billtypeitem values (1, '采购订单'), (2, '销售订单'), (5, '采购入库单'), (6, '销售出库单'), (7, '采购退货单'), (8, '销售退货单'),
  (11, '其他入库单'), (12, '其他出库单'), (18, '盘点单');
insert into storageitem (STONAME, ISMASTER, GROUPID) values ('主仓库', 1, 1);
insert into funditem (FUNDNAME, ISBANK, CURRENCYNAME, CURYEAR, CURMONTH) values ('现金', 0, '人民币', 2024, 1), ('银行存款', 1, '人民币', 2024, 1);
insert into currencykind (CURRENCYNAME, CURRENCYSYMBOL, RATE_BASE) values ('人民币', '¥', 1);
insert into dataitem (DATATYPE, DATA2, DATA3) values ('结算方式', '现金', 'XJ'), ('结算方式', '转账', 'ZZ'), ('商品单位', '个', 'G'), ('商品单位', '箱', 'X');
insert into subjectitem (ID, PARENTID, SUBJECTNAME, SUBJECTCODE) values (2, 0, '收入', '2'), (3, 0, '支出', '3');
insert into param values (1, '数量格式', '0.00', '1'), (2, '金额格式', '0.00', '1'), (3, '单价格式', '0.00', '1'), (4, '重量格式', '0.00', '1'),
  (5, '默认查询日期', '3', '1'), (6, '允许负库存', '1', '1'), (7, '负库存提示', '1', '1'), (8, '启用仓库权限', '0', '0'),
  (9, '启用资金账户权限控制', '0', '0'), (10, '启用基础资料数据项权限控制', '0', '0'), (11, '操作员登录密码不能为空', '0', '0'),
  (12, '停用资金账户不显示', '1', '1'), (13, '默认仓库', '1', '1'), (14, '默认仓库名称', '主仓库', '1'),
  (15, '快递100查询授权KEY', '', '0'), (16, '快递100查询地址', '', '0'), (17, '已启用的销售价格', '1,2', '1'), (18, '已启用的采购价格', '1', '1'),
  (19, '普通发票税率', '3', '1'), (20, '增值税发票税率', '13', '1'), (21, '计算公式按设定顺序进行运算', '1', '1'), (22, '计算公式数据项为空可不参与计算', '1', '1');
insert into collectitem values (1, 'IMS', '销售额'), (2, 'IMS', '应收款'), (3, 'IMS', '应付款');

-- function list (get_applist): LISTKIND yatapp = home menu, appqry = query page; FUNCKIND '1' = group, '2' = function (FUNCTAG routed by bean/FuncItem)
insert into funcitem select ID, PARENTID, A.APPCODE, LISTKIND, FUNCKIND, FUNCNAME, FUNCTAG, FUNCTAG, ID
  from (values ('IMS'), ('FMS'), ('YM'), ('CK')) A(APPCODE) cross join (values
  (1, 0, 'yatapp', '1', '基础资料', 0), (2, 1, 'yatapp', '2', '商品', 1014), (3, 1, 'yatapp', '2', '客户', 1003), (4, 1, 'yatapp', '2', '供应商', 1004),
  (5, 1, 'yatapp', '2', '仓库', 1012), (6, 1, 'yatapp', '2', '资金账户', 1006), (7, 1, 'yatapp', '2', '操作员', 1002), (8, 1, 'yatapp', '2', '结算方式', 1009),
  (9, 1, 'yatapp', '2', '商品单位', 1028), (10, 0, 'yatapp', '1', '业务单据', 0), (11, 10, 'yatapp', '2', '采购订单', 3001), (12, 10, 'yatapp', '2', '销售订单', 3308),
  (13, 10, 'yatapp', '2', '销售出库', 3023), (14, 10, 'yatapp', '2', '采购入库', 3024), (20, 0, 'appqry', '1', '统计查询', 0),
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
  ('SUMMARY', '摘要', '0', null, null, 7)) P(F, C, M, V, VF, O);
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER)
  select N || '@G1', '2', F, C, C, O from tmpform cross join (values ('GOODSCODE', '商品编号', 1), ('GOODSNAME', '商品名称', 2),
  ('GOODSSPEC', '规格', 3), ('UNIT', '单位', 4), ('NUM', '数量', 5), ('UNITPRICE', '单价', 6), ('SUMMONEY', '金额', 7)) P(F, C, O);
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, ISDISPLAY2, VALUEMODE, DATACALC, CALCORDER, DISPORDER)
  select N || '@G1', '2', 'SUMMONEY', '金额', '金额', 0, '3', '{SUMMONEY}={NUM}*{UNITPRICE}', 1, 99 from tmpform;
drop table tmpform;

-- form layouts of the lists, pickers and statistics (FORMTYPE 2, @G1)
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER)
  select N || '@G1', '2', F, C, C, O from (values
  ('B', 'TFMSALEQUERY_6'), ('B', 'TFMQRYALLBILL'), ('B', 'TFMBILLQUERY_5'), ('B', 'TFMBILLQUERY_6'), ('B', 'TFMORDERQUERY_1'), ('B', 'TFMORDERQUERY_2'),
  ('C', 'TFMCLIENTQUERY0'), ('C', 'TFMCLIENTQUERY1'), ('C', 'TFMCLIENTQUERY2'), ('C', 'TFMCLIENTQUERY3'), ('C', 'TFMEXPRESSQUERY'), ('C', 'TFMSELCLIENT'), ('C', 'TFMSELEXPRESS'),
  ('G', 'TFMGOODSQUERY'), ('G', 'TFMSELGOODS'), ('G', 'TFMSTOCKLIMIT'), ('G', 'TFMQRYSTOCKEVERY'), ('G', 'TFMGOODSITEM'),
  ('U', 'TFMUSERQUERY'), ('S', 'TFMSTORAGEQUERY'), ('M', 'TFMMONEYDETAILQRY'), ('M', 'TFMQRYFUNDDETAIL'), ('M', 'TFMMONEYITEM'), ('M', 'TFMVOUCHERITEM_67'),
  ('F', 'TFMSTATFUND'), ('D', 'TFMQRYSTOCKINOUTDETAIL'), ('D', 'TFMQRYSTOCKDETAIL'), ('I', 'TFMSTATSTOCKINOUT2'),
  ('T', 'TFMSTATBILLBYCLIENT2_5'), ('T', 'TFMSTATBILLBYCLIENT2_6'), ('T', 'TFMSTATBILLBYUSER2_5'), ('T', 'TFMSTATBILLBYUSER2_6'),
  ('T', 'TFMSTATBILLBYGOODS2_5'), ('T', 'TFMSTATBILLBYGOODS2_6'), ('T', 'TFMSTATBILLBYEXT_1'), ('E', 'TFMSTATBUSIDATA'),
  ('O', 'TFMSTATORDEREXECUTE_1'), ('O', 'TFMSTATORDEREXECUTE_2'), ('P', 'TFMSTATSALEPROFIT_60'), ('P', 'TFMSTATSALEPROFIT_61'),
  ('P', 'TFMSTATSALEDERATE_61'), ('P', 'TFMSTATSALELARGESS_60'), ('Y', 'TFMSTATYEARGOODS_6')) L(K, N)
  join (values
  ('B', 'BILLNO', '单据编号', 1), ('B', 'BILLDATE', '日期', 2), ('B', 'CLIENTNAME', '往来单位', 3), ('B', 'OUGHTMONEY', '金额', 4), ('B', 'SUMMARY', '摘要', 5),
  ('C', 'CLIENTCODE', '编号', 1), ('C', 'CLIENTNAME', '名称', 2), ('C', 'LINKMAN', '联系人', 3), ('C', 'MOBILEPHONE', '手机', 4), ('C', 'ADDRESS', '地址', 5),
  ('G', 'GOODSCODE', '商品编号', 1), ('G', 'GOODSNAME', '商品名称', 2), ('G', 'GOODSSPEC', '规格', 3), ('G', 'UNIT', '单位', 4), ('G', 'STONUM', '库存', 5),
  ('U', 'USERNO', '编号', 1), ('U', 'USERNAME', '姓名', 2), ('S', 'STONAME', '仓库名称', 1),
  ('M', 'INOUTDATE', '日期', 1), ('M', 'SUMMARY', '摘要', 2), ('M', 'INMONEY', '收入', 3), ('M', 'OUTMONEY', '支出', 4),
  ('F', 'FUNDNAME', '账户', 1), ('F', 'BEGINMONEY', '期初', 2), ('F', 'INMONEY', '收入', 3), ('F', 'OUTMONEY', '支出', 4), ('F', 'ENDMONEY', '期末', 5),
  ('D', 'BILLNO', '单据编号', 1), ('D', 'BILLDATE', '日期', 2), ('D', 'GOODSNAME', '商品名称', 3), ('D', 'NUM', '数量', 4), ('D', 'SUMMONEY', '金额', 5),
  ('I', 'GOODSNAME', '商品名称', 1), ('I', 'INNUM', '入库', 2), ('I', 'OUTNUM', '出库', 3), ('I', 'ENDNUM', '结存', 4),
  ('T', 'ITEMNAME', '名称', 1), ('T', 'SUMNUM', '数量', 2), ('T', 'SUMMONEY', '金额', 3), ('E', 'DATENAME', '日期', 1), ('E', 'SUMMONEY', '金额', 2),
  ('O', 'BILLNO', '单据编号', 1), ('O', 'GOODSNAME', '商品名称', 2), ('O', 'NUM', '数量', 3), ('O', 'EXECNUM', '已执行', 4),
  ('P', 'GOODSNAME', '商品名称', 1), ('P', 'SUMNUM', '数量', 2), ('P', 'SUMMONEY', '金额', 3), ('P', 'SUMMONEY_PROFIT', '毛利', 4),
  ('Y', 'GOODSNAME', '商品名称', 1), ('Y', 'SUMYN', '数量', 2), ('Y', 'SUMYM', '金额', 3)) P(K, F, C, O) on P.K = L.K;
