-- Stand-in for the application server ("应用中心"), which can't be had: what a fresh install holds.
-- Passwords are stored as the md5 (hex) the app sends: admin has an empty password in the demo set, '123' in 标准账套 and 商贸账套.
-- The account set chosen at login gives the app name (APPCODE): 商贸账套 answers YM, the others IMS; all share the data below.
insert into accountset values ('演示账套', 0, 'IMS', 'BZ', '进销存', 2, '112'), ('标准账套', 0, 'IMS', 'BZ', '进销存', 2, '112'),
  ('商贸账套', 0, 'YM', 'BZ', '商贸管理', 2, '112,O');
insert into roleitem values (1, 'ADMIN', '系统管理员');
insert into deptitem (ID, DEPTNAME, DATAKIND, GROUPID) values (1, '总公司', 0, 1), (2, '销售部', 0, 1), (3, '采购部', 0, 1);
alter table deptitem alter column ID restart with 4;
insert into useritem (ID, USERNO, USERNAME, USERPYM, DEPTID, DEPTNAME, GROUPID, ROLEID, ISOPERATOR, HANDPHONE) values (1, 'admin', '系统管理员', 'XTGLY', 1, '总公司', 1, 1, 1, null),
  (2, '001', '张三', 'ZS', 2, '销售部', 1, null, 0, '13700000001'), (3, '002', '李四', 'LS', 3, '采购部', 1, null, 0, '13700000002');
alter table useritem alter column ID restart with 4;
insert into userlogin values ('演示账套', 1, 'd41d8cd98f00b204e9800998ecf8427e'), ('标准账套', 1, '202cb962ac59075b964b07152d234b70'),
  ('商贸账套', 1, '202cb962ac59075b964b07152d234b70');
insert into billtypeitem values (1, '采购订单'), (2, '销售订单'), (5, '采购入库单'), (6, '销售出库单'), (7, '采购退货单'), (8, '销售退货单'),
  (11, '其他入库单'), (12, '其他出库单'), (18, '盘点单');
insert into storageitem (STONAME, ISMASTER, GROUPID) values ('主仓库', 1, 1), ('分仓库', 0, 1);
insert into funditem (FUNDNAME, ISBANK, CURRENCYNAME, CURYEAR, CURMONTH) values ('现金', 0, '人民币', 2024, 1), ('银行存款', 1, '人民币', 2024, 1);
insert into currencykind (CURRENCYNAME, CURRENCYSYMBOL, RATE_BASE) values ('人民币', '¥', 1);
insert into dataitem (DATATYPE, DATA2, DATA3) values ('结算方式', '现金', 'XJ'), ('结算方式', '转账', 'ZZ'), ('商品单位', '个', 'G'), ('商品单位', '箱', 'X'),
  ('发货方式', '送货', 'SH'), ('发货方式', '物流', 'WL'), ('发货方式', '自提', 'ZT'), ('入库类型', '采购入库', 'CGRK'), ('出库类型', '销售出库', 'XSCK');
insert into subjectitem (ID, PARENTID, SUBJECTNAME, SUBJECTCODE) values (2, 0, '收入', '2'), (3, 0, '支出', '3');
insert into param values (1, '数量格式', '0.00', '1'), (2, '金额格式', '0.00', '1'), (3, '单价格式', '0.00', '1'), (4, '重量格式', '0.00', '1'),
  (5, '默认查询日期', '3', '1'), (6, '允许负库存', '1', '1'), (7, '负库存提示', '1', '1'), (8, '启用仓库权限', '0', '0'),
  (9, '启用资金账户权限控制', '0', '0'), (10, '启用基础资料数据项权限控制', '0', '0'), (11, '操作员登录密码不能为空', '0', '0'),
  (12, '停用资金账户不显示', '1', '1'), (13, '默认仓库', '1', '1'), (14, '默认仓库名称', '主仓库', '1'),
  (15, '快递100查询授权KEY', '', '0'), (16, '快递100查询地址', '', '0'), (17, '已启用的销售价格', '3,4,5,9', '1'), (18, '已启用的采购价格', '3,11', '1'),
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
  ('G', 'TFMGOODSQUERY'), ('G', 'TFMSELGOODS'), ('G', 'TFMSTOCKLIMIT'), ('K', 'TFMQRYSTOCKEVERY'), ('G', 'TFMGOODSITEM'),
  ('U', 'TFMUSERQUERY'), ('S', 'TFMSTORAGEQUERY'), ('M', 'TFMMONEYDETAILQRY'), ('M', 'TFMQRYFUNDDETAIL'), ('M', 'TFMMONEYITEM'), ('M', 'TFMVOUCHERITEM_67'),
  ('F', 'TFMSTATFUND'), ('D', 'TFMQRYSTOCKINOUTDETAIL'), ('D', 'TFMQRYSTOCKDETAIL'), ('I', 'TFMSTATSTOCKINOUT2'),
  ('T', 'TFMSTATBILLBYCLIENT2_5'), ('T', 'TFMSTATBILLBYCLIENT2_6'), ('T', 'TFMSTATBILLBYUSER2_5'), ('T', 'TFMSTATBILLBYUSER2_6'),
  ('T', 'TFMSTATBILLBYGOODS2_5'), ('T', 'TFMSTATBILLBYGOODS2_6'), ('T', 'TFMSTATBILLBYEXT_1'), ('E', 'TFMSTATBUSIDATA'),
  ('O', 'TFMSTATORDEREXECUTE_1'), ('O', 'TFMSTATORDEREXECUTE_2'), ('P', 'TFMSTATSALEPROFIT_60'), ('P', 'TFMSTATSALEPROFIT_61'),
  ('P', 'TFMSTATSALEDERATE_61'), ('P', 'TFMSTATSALELARGESS_60'), ('Y', 'TFMSTATYEARGOODS_6')) L(K, N)
  join (values
  ('A', 'BILLNAME', '单据类型', 0), ('A', 'BILLNO', '单据编号', 1), ('A', 'BILLDATE', '日期', 2), ('A', 'CLIENTNAME', '往来单位', 3), ('A', 'OUGHTMONEY', '金额', 4),
  ('A', 'SUMMARY', '摘要', 5), ('K', 'STONAME', '仓库', 1), ('K', 'STONUM', '库存', 2), ('K', 'STOMONEY', '库存金额', 3),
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
  ('Y', 'GOODSNAME', '商品名称', 1), ('Y', 'SUMYN', '数量', 2), ('Y', 'SUMYM', '金额', 3)) P(K, F, C, O) on P.K = L.K
  order by L.N, P.O;

-- form layouts of the goods, client, express company and employee records (FORMTYPE 1, @F)
insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER)
  select N || '@F', '1', F, C, C, O from (values ('G', 'TFMGOODSITEM'), ('C', 'TFMCLIENTITEM'), ('E', 'TFMEXPRESSITEM'), ('U', 'TFMUSERITEM')) L(K, N)
  join (values
  ('G', 'GOODSCODE', '商品编号', 1), ('G', 'GOODSNAME', '商品名称', 2), ('G', 'GOODSPYM', '拼音码', 3), ('G', 'GOODSSPEC', '规格', 4), ('G', 'GOODSTYPENAME', '商品类别', 5),
  ('G', 'UNIT', '单位', 6), ('G', 'BARCODE1', '条码', 7), ('G', 'PRICEIN1', '进价', 8), ('G', 'PRICEPRE1', '售价', 9), ('G', 'PRICERETAIL', '零售价', 10),
  ('G', 'COSTPRICE', '成本价', 11), ('G', 'NOTE', '备注', 12),
  ('C', 'CLIENTCODE', '编号', 1), ('C', 'CLIENTNAME', '名称', 2), ('C', 'CLIENTPYM', '拼音码', 3), ('C', 'LINKMAN', '联系人', 4), ('C', 'MOBILEPHONE', '手机', 5),
  ('C', 'TELEPHONE', '电话', 6), ('C', 'ADDRESS', '地址', 7), ('C', 'BUSIUSERNAME', '业务员', 8), ('C', 'PAYTYPE', '结算方式', 9), ('C', 'SENDTYPE', '发货方式', 10),
  ('C', 'DEFEXPRESSNAME', '默认物流', 11),
  ('E', 'CLIENTCODE', '快递代码', 1), ('E', 'CLIENTNAME', '名称', 2), ('E', 'LINKMAN', '联系人', 3), ('E', 'TELEPHONE', '电话', 4),
  ('U', 'USERNO', '编号', 1), ('U', 'USERNAME', '姓名', 2), ('U', 'USERPYM', '拼音码', 3), ('U', 'DEPTNAME', '部门', 4), ('U', 'HANDPHONE', '手机', 5)) P(K, F, C, O) on P.K = L.K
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
insert into stockinit (STOID, GOODSID, STONUM, STOMONEY) values (1, 1, 100, 2000), (1, 2, 50, 2400), (1, 3, 200, 1000), (1, 4, 80, 640), (2, 1, 30, 600);
insert into clientprice (CTYPE, CLIENTID, GOODSID, CLIENTNAME, CLIENTCODE, CLIENTPYM, GOODSNAME, GOODSCODE, GOODSPYM, GOODSSPEC, UNIT, UNITPRICE2, UNITPRICE6, AGIO2, AGIO6)
  select c.CTYPE, c.ID, g.ID, c.CLIENTNAME, c.CLIENTCODE, c.CLIENTPYM, g.GOODSNAME, g.GOODSCODE, g.GOODSPYM, g.GOODSSPEC, g.UNIT, 64, 64, 100, 100
  from clientitem c join goodsitem g on g.ID = 2 where c.ID = 3;

-- a few bills of each kind the app offers: orders 1 and 2 (app_order), purchase-in 5, sales-out 6, purchase return 7, sales return 8 (app_bill);
-- dated today and yesterday (minutes from midnight); STATE 1 saved, 2 audited
insert into app_order (ID, BILLTYPE, BILLNO, BILLDATE, CREATEDATE, STATE, STATE2, EXESTATE, PHASENUM, PHASENAME, CLIENTID, CLIENTCODE, CLIENTNAME, DESTSTOID, DESTSTONAME,
  BUSIUSERID, BUSIUSERNAME, DEPTID, DEPTNAME, CREATEUSERID, CREATEUSERNAME, GROUPID, GROUPNAME, SUMMARY)
  select H.ID, H.T, H.NO, dateadd(minute, H.M, cast(current_date as timestamp)), dateadd(minute, H.M, cast(current_date as timestamp)), H.S, 1, H.E, H.S, case H.S when 2 then '已审核' else '未审核' end,
  c.ID, c.CLIENTCODE, c.CLIENTNAME, 1, '主仓库', c.BUSIUSERID, c.BUSIUSERNAME, c.BUSIDEPTID, d.DEPTNAME, 1, '系统管理员', 1, '总公司', H.SUMMARY
  from (values (1, 1, 'CD0001', -840, 2, 1, 1, '进货'), (2, 2, 'XD0001', 600, 2, 0, 3, '周末备货'), (3, 2, 'XD0002', 630, 1, 0, 4, null))
  H(ID, T, NO, M, S, E, C, SUMMARY) join clientitem c on c.ID = H.C left join deptitem d on d.ID = c.BUSIDEPTID;
insert into orderdetail (ID, BILLID, DISPORDER, KEYSTR, GOODSID, GOODSCODE, GOODSNAME, GOODSSPEC, UNIT, BASEUNIT, RATIO, NUM, BASENUM, UNITPRICE, AGIOPRICE,
  BASEUNITPRICE, BASEAGIOPRICE, SUMMONEY, COSTPRICE, DESTSTOID, DESTSTONAME, EXECNUM, NOEXECNUM)
  select L.ID, L.B, L.O, cast(random_uuid() as varchar), g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, g.BASEUNIT, 1, L.NUM, L.NUM, L.P, L.P, L.P, L.P,
  L.NUM * L.P, g.COSTPRICE, 1, '主仓库', L.X, L.NUM - L.X
  from (values (1, 1, 1, 1, 50, 20, 50), (2, 1, 2, 2, 20, 48, 0), (3, 2, 1, 1, 10, 30, 0), (4, 2, 2, 3, 40, 8, 0), (5, 3, 1, 4, 20, 12, 0))
  L(ID, B, O, G, NUM, P, X) join goodsitem g on g.ID = L.G;
alter table orderdetail alter column ID restart with 6;
insert into app_bill (ID, BILLTYPE, BILLNO, BILLDATE, CREATEDATE, STATE, STATE2, PHASENUM, PHASENAME, CLIENTID, CLIENTCODE, CLIENTNAME, DESTSTOID, DESTSTONAME,
  BUSIUSERID, BUSIUSERNAME, DEPTID, DEPTNAME, CREATEUSERID, CREATEUSERNAME, GROUPID, GROUPNAME, SUMMARY, RELBILL, EXPRESSID, EXPRESSNAME, EXPRESSNO, ISPAYCARRY, CARRYMONEY)
  select H.ID, H.T, H.NO, dateadd(minute, H.M, cast(current_date as timestamp)), dateadd(minute, H.M, cast(current_date as timestamp)), H.S, 1, H.S, case H.S when 2 then '已审核' else '未审核' end,
  c.ID, c.CLIENTCODE, c.CLIENTNAME, 1, '主仓库', c.BUSIUSERID, c.BUSIUSERNAME, c.BUSIDEPTID, d.DEPTNAME, 1, '系统管理员', 1, '总公司', H.SUMMARY, H.REL,
  x.ID, x.CLIENTNAME, H.XNO, 0, H.CARRY
  from (values (11, 5, 'RK0001', -780, 2, 1, '进货', 'CD0001', null, null, 0), (12, 5, 'RK0002', 660, 1, 2, null, null, null, null, 0),
    (13, 6, 'CK0001', 690, 2, 3, '送货', null, 5, 'SF1234567890', 15), (14, 6, 'CK0002', 700, 1, 4, null, null, null, null, 0),
    (15, 7, 'TH0001', 710, 2, 1, '破损退货', null, null, null, 0), (16, 8, 'XT0001', 720, 1, 3, '临期退回', null, null, null, 0))
  H(ID, T, NO, M, S, C, SUMMARY, REL, X, XNO, CARRY) join clientitem c on c.ID = H.C left join deptitem d on d.ID = c.BUSIDEPTID left join clientitem x on x.ID = H.X;
insert into billdetail (ID, BILLID, DISPORDER, KEYSTR, GOODSID, GOODSCODE, GOODSNAME, GOODSSPEC, UNIT, BASEUNIT, RATIO, NUM, BASENUM, UNITPRICE, AGIOPRICE,
  BASEUNITPRICE, BASEAGIOPRICE, SUMMONEY, COSTPRICE, COSTMONEY, DESTSTOID, DESTSTONAME, INOUTTAG, RELBILL, RELBILLTYPE, RELBILLID, RELDETAILID)
  select L.ID, L.B, L.O, cast(random_uuid() as varchar), g.ID, g.GOODSCODE, g.GOODSNAME, g.GOODSSPEC, g.UNIT, g.BASEUNIT, 1, L.NUM, L.NUM * L.TAG, L.P, L.P, L.P, L.P,
  L.NUM * L.P, g.COSTPRICE, L.NUM * g.COSTPRICE, 1, '主仓库', L.TAG, case when L.RD is not null then 'CD0001' end, case when L.RD is not null then 1 end,
  case when L.RD is not null then 1 end, L.RD
  from (values (1, 11, 1, 1, 50, 20, 1, 1), (2, 12, 1, 5, 10, 50, 1, null), (3, 13, 1, 1, 5, 30, -1, null), (4, 13, 2, 3, 20, 8, -1, null),
    (5, 14, 1, 4, 10, 12, -1, null), (6, 15, 1, 2, 2, 48, -1, null), (7, 16, 1, 3, 2, 8, 1, null))
  L(ID, B, O, G, NUM, P, TAG, RD) join goodsitem g on g.ID = L.G;
alter table billdetail alter column ID restart with 8;
insert into app_rela (BILLID, BILLTYPE, DETAILID, RELDETAILID, RELBILLID, RELBILLTYPE, DISPORDER) values (11, 5, 1, 1, 1, 1, 1);
update app_order b set SUMNUM = (select sum(NUM) from orderdetail where BILLID = b.ID), SUMMONEY = (select sum(SUMMONEY) from orderdetail where BILLID = b.ID);
update app_bill b set SUMNUM = (select sum(NUM) from billdetail where BILLID = b.ID), SUMMONEY = (select sum(SUMMONEY) from billdetail where BILLID = b.ID);
update app_order set OUGHTMONEY = SUMMONEY;
update app_bill set OUGHTMONEY = SUMMONEY;

-- an attachment of the sales-out CK0001: a picture, kept as a server file
insert into billattach (BILLID, BILLTYPE, FILENAME, FILEPATH) values (13, 6, '签收单.png', 'attach/13/签收单.png');
insert into serverfile values ('attach/13/签收单.png', X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc000000114944415478da6338636c8c15310c2d09000aca4c81a8a047700000000049454e44ae426082');
