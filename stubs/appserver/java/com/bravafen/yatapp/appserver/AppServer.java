package com.bravafen.yatapp.appserver;

import com.bravafen.yatapp.srvlib.TUserItem;
import com.bravafen.yatapp.tool.DES;
import com.mitanex.sdk.AesEncryptionEnvelope;
import com.mitanex.sdk.BinMessage;
import com.mitanex.sdk.ExceptionType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.MissingMessageEnvelopeException;
import com.mitanex.sdk.SessionNotFoundException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.h2.tools.RunScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the application server ("应用中心"), which can't be had. Serves EntryService and
 * BDService of the library "YatServLib" and the data services BDService/FDService/SDService of
 * "DataAbstract4" over HTTP POST at /bin on 127.0.0.1, in the library's own BinMessage format, from
 * an embedded H2 database made from schema.sql and data.sql. The licence is always refused.
 * Start: {@code AppServer --port 7077}, or {@link #start(int)} (0 = a free port).
 */
public class AppServer {
	static final String AES_PASSWORD = "AES_PASSWORD_PLACEHOLDER";
	/** The current schema version of an account set (accountset.DBVER): older sets must be upgraded first. */
	static final int DB_VERSION = 2;
	private static final AtomicInteger DB_COUNT = new AtomicInteger();

	private final HttpServer fHttp;
	final Connection fDb;
	private final DataService fData;

	private AppServer(int port) throws Exception {
		fDb = new org.h2.Driver().connect("jdbc:h2:mem:appserver" + DB_COUNT.incrementAndGet(), new java.util.Properties());
		RunScript.execute(fDb, new StringReader(resource("schema.sql")));
		RunScript.execute(fDb, new StringReader(resource("data.sql")));
		fData = new DataService(fDb);
		fHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fHttp.createContext("/bin", this::handle);
		fHttp.start();
	}

	public static AppServer start(int port) throws Exception {
		return new AppServer(port);
	}

	public int getPort() {
		return fHttp.getAddress().getPort();
	}

	public void stop() throws SQLException {
		fHttp.stop(0);
		fDb.close();
	}

	public static void main(String[] args) throws Exception {
		int port = 7077;
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
		System.out.println("App server stand-in listening on http://127.0.0.1:" + start(port).getPort() + "/bin");
	}

	/** A text file of the stand-in's folder (on the class path under appserver/), or null. */
	static String resource(String name) {
		InputStream in = AppServer.class.getResourceAsStream("/appserver/" + name);
		if (in == null)
			return null;
		try (Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			// The Dyna lookup comes without the AES envelope: try plain first, then with it.
			BinMessage m = newMessage(false);
			try {
				m.readFromStream(new ByteArrayInputStream(body));
			} catch (MissingMessageEnvelopeException e) {
				m = newMessage(true);
				m.readFromStream(new ByteArrayInputStream(body));
			}
			Message r = (Message) m.clone();
			r.initializeAsResponseMessage(m.getLibraryName(), m.getInterfaceName(), m.getMessageName());
			int status = 200;
			try {
				synchronized (fDb) {
					dispatch(m, r);
				}
			} catch (Exception e) {
				r = (Message) m.clone();
				r.initializeAsResponseMessage(m.getLibraryName(), m.getInterfaceName(), m.getMessageName());
				r.writeException(e instanceof ExceptionType ? (ExceptionType) e : new ExceptionType(String.valueOf(e.getMessage())));
				status = 500;
			}
			r.finalizeMessage();
			byte[] out = ((BinMessage) r).getStream().toByteArray();
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static BinMessage newMessage(boolean aes) {
		BinMessage m = new BinMessage();
		if (aes) {
			AesEncryptionEnvelope env = new AesEncryptionEnvelope();
			env.setPassword(AES_PASSWORD);
			env.setEnabled(true);
			m.getEnvelopes().put("AES", env);
		}
		m.setUseCompression(true);
		return m;
	}

	private void dispatch(Message m, Message r) throws Exception {
		String lib = m.getLibraryName(), iface = m.getInterfaceName(), op = m.getMessageName();
		if (!(iface.equals("EntryService") && op.matches("AppEntry|GetDBList_APP|GetCloudDBList_APP|GetDynaIP2_App|ClientUpdateDB_App|EntryOut|UpdateUm|LockRec"))
				&& !hasSession(m.getClientID()))
			throw new SessionNotFoundException("Session " + m.getClientID() + " not found", false);
		if (lib.equals("DataAbstract4") && iface.matches("BDService|FDService|SDService"))
			fData.dispatch(m, r);
		else if (lib.equals("YatServLib") && iface.equals("EntryService"))
			new EntryService().dispatch(op, m, r);
		else if (lib.equals("YatServLib") && iface.equals("BDService"))
			new BDService().dispatch(op, m, r);
		else
			throw new ExceptionType("Unknown service " + lib + "." + iface);
	}

	private boolean hasSession(UUID clientId) throws SQLException {
		return clientId != null && one("select count(*) from session where CLIENTID = ?", clientId.toString()).equals(1L);
	}

	// ---- small JDBC helpers ----

	PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement ps = fDb.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	public int exec(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	/** How many rows of a table match, e.g. count("goodsitem where ID = ?", 2). */
	public int count(String tableAndWhere, Object... args) throws SQLException {
		return ((Number) one("select count(*) from " + tableAndWhere, args)).intValue();
	}

	/** The first column of the first row, or null. */
	Object one(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static final String GOODS_DB_FIELDS = "ID, GOODSNAME, GOODSCODE, GOODSSPEC, UNIT, DISPORDER, GOODSTYPE, PRICEPRE1, EXT1, EXT2, EXT3, NOTE";

	/** The app's offline goods database: an SQLite file holding the goods list. */
	private byte[] goodsDb() throws Exception {
		java.io.File file = java.io.File.createTempFile("goods", ".db");
		try {
			try (Connection lite = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new java.util.Properties());
					ResultSet rs = fDb.createStatement().executeQuery("select " + GOODS_DB_FIELDS + " from goodsitem")) {
				lite.createStatement().execute("create table goodsitem (id integer primary key, goodsname text, goodscode text, goodsspec text,"
						+ " unit text, disporder integer, goodstype integer, pricepre1 text, ext1 text, ext2 text, ext3 text, note text)");
				PreparedStatement ins = lite.prepareStatement("insert into goodsitem values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				while (rs.next()) {
					for (int i = 1; i <= 12; i++)
						ins.setObject(i, rs.getObject(i));
					ins.executeUpdate();
				}
			}
			return java.nio.file.Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	static String gmt(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return d == null ? "" : f.format(d);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---- EntryService ----

	private class EntryService {
		void dispatch(String op, Message m, Message r) throws Exception {
			switch (op) {
			case "AppEntry": {
				String userNo = m.readWideString("AUserNo"), pwd = m.readWideString("AUserPwd"), db = m.readWideString("ADBName");
				for (String f : new String[]{"AAppName", "AAppVerName", "AAppVerNum", "AMacAddr", "AAppMode", "APNum", "AUid", "AParam", "ADynaUser", "ADynaIPKey"})
					m.readWideString(f);
				TUserItem u = appEntry(userNo, pwd, db, m.getClientID());
				r.writeComplex("AUserItem", u);
				r.writeBoolean("ASuccess", u.getUserId() > 0);
				r.writeWideString("AUrl", "");
				break;
			}
			case "EntryOut":
				exec("delete from session where SESSIONID = ?", m.readWideString("ASessionId"));
				r.writeBoolean("Result", true);
				r.writeInt32("ATag", 0);
				break;
			case "GetDBList_APP":
				m.readWideString("ASecretKey");
				m.readWideString("AMacAddr");
				r.writeBinary("Result", fData.tableBytes("table", "select DBNAME from accountset where ISCLOUD = 0 order by DBNAME"));
				r.writeBoolean("ASuccess", true);
				r.writeWideString("AErrMsg", "");
				break;
			case "GetCloudDBList_APP": {
				m.readWideString("ASecretKey");
				m.readWideString("AMacAddr");
				m.readInt32("AAppMode");
				m.readWideString("ADynaUser");
				m.readWideString("ADynaIPKey");
				String app = m.readWideString("AAppName");
				r.writeBinary("Result", fData.tableBytes("table", "select DBNAME from accountset where ISCLOUD = 1 and APPCODE = ? order by DBNAME", app));
				r.writeBoolean("ASuccess", true);
				r.writeWideString("AErrMsg", "");
				break;
			}
			case "GetDynaIP2_App": {
				String user = m.readWideString("ADynaUser"), key = m.readWideString("ADynaIPKey");
				m.readWideString("AAppName");
				m.readWideString("AAppVerName");
				m.readInt32("AIsCloudDB");
				String msg = null;
				try (PreparedStatement ps = prepare("select APPCODE, BEGINDATE, ENDDATE from dynauser where DYNAUSER = ? and lower(DYNAKEY) = lower(?)", user, key);
						ResultSet rs = ps.executeQuery()) {
					if (rs.next())
						msg = rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3);
				}
				r.writeBoolean("Result", msg != null);
				r.writeWideString("AInternetIP", "127.0.0.1");
				r.writeWideString("ALocalIp", "127.0.0.1");
				r.writeInt32("APort", getPort());
				r.writeInt32("AUseSC", 0);
				r.writeWideString("ASCServer", "127.0.0.1");
				r.writeInt32("ASCPort", getPort());
				r.writeInt32("AServerPort", getPort());
				r.writeInt32("AServerPort2", getPort());
				r.writeWideString("AMsg", msg != null ? msg : "解析账号或口令错误！");
				break;
			}
			case "ClientUpdateDB_App": {
				m.readWideString("ASecretKey");
				m.readWideString("ADynaUser");
				m.readWideString("ADynaIPKey");
				boolean found = exec("update accountset set DBVER = ? where DBNAME = ?", DB_VERSION, m.readWideString("ADBName")) > 0;
				r.writeBoolean("Result", found);
				r.writeWideString("AErrMsg", found ? "" : "账套不存在！");
				break;
			}
			case "UpdateUm": {
				String sid = m.readWideString("ASessionId");
				Integer userId = m.readInt32("AUserId");
				String db = m.readWideString("ADbName"), oldPwd = m.readWideString("AParam"), newPwd = m.readWideString("AParam2");
				String msg = "";
				if (one("select SESSIONID from session where SESSIONID = ? and USERID = ?", sid, userId) == null)
					msg = "会话已失效，请重新登录！";
				else if (!DES.md5(oldPwd).equalsIgnoreCase(String.valueOf(one("select USERPWD from userlogin where DBNAME = ? and USERID = ?", db, userId))))
					msg = "原密码错误！";
				else
					exec("update userlogin set USERPWD = ? where DBNAME = ? and USERID = ?", DES.md5(newPwd), db, userId);
				r.writeBoolean("Result", msg.isEmpty());
				r.writeWideString("AMsg", msg);
				r.writeInt32("ATag", 0);
				break;
			}
			case "GetServerFileApp": {
				java.sql.Blob file = (java.sql.Blob) one("select CONTENT from serverfile where FILEPATH = ?", m.readWideString("AFileName"));
				byte[] data = file == null ? null : file.getBytes(1, (int) file.length());
				r.writeBinary("Result", data == null ? new byte[0] : data);
				r.writeBoolean("ASuccess", data != null);
				r.writeWideString("AErrMsg", data == null ? "文件不存在！" : "");
				break;
			}
			case "LockRec": {
				String sid = m.readWideString("ASessionId"), tab = m.readWideString("ATableName");
				Long id = m.readInt64("AID");
				m.readInt64("APreId");
				m.readInt64("AUserId");
				String userName = m.readWideString("AUserName");
				int opType = m.readInt32("AOpType");
				String msg = "";
				Object owner = one("select USERNAME from reclock where TABNAME = ? and RECID = ? and SESSIONID <> ?", tab, id, sid);
				if (opType == 1 && owner != null)
					msg = "单据正在被【" + owner + "】修改！";
				else if (opType == 1)
					exec("merge into reclock key (TABNAME, RECID) values (?, ?, ?, ?)", tab, id, sid, userName);
				else
					exec("delete from reclock where TABNAME = ? and RECID = ? and SESSIONID = ?", tab, id, sid);
				r.writeBoolean("Result", msg.isEmpty());
				r.writeWideString("AMsg", msg);
				break;
			}
			default:
				throw new ExceptionType("EntryService." + op + " is not served by the stand-in");
			}
		}

		private TUserItem appEntry(String userNo, String pwd, String db, UUID clientId) throws Exception {
			TUserItem u = new TUserItem();
			for (String f : new String[]{"SessionId", "UserNo", "UserName", "UserPwd", "DetpName", "LicenceUnit", "LicenceInfo", "UsbKeyNum",
					"AppVerName", "ReturnMsg", "GroupName", "Linkman", "Telephone", "MobilePhone"})
				TUserItem.class.getMethod("set" + f, String.class).invoke(u, "");
			for (String f : new String[]{"UserId", "DeptId", "EntryType", "LicenceState", "GroupId", "RoleType", "RoleId"})
				TUserItem.class.getMethod("set" + f, Integer.class).invoke(u, 0);
			u.setTrial(false);
			u.setUserId(-1);
			String sql = "select u.ID, u.USERNO, u.USERNAME, u.DEPTID, d.DEPTNAME, u.GROUPID, g.DEPTNAME, u.ROLEID, l.USERPWD, u.ISDIMISSION,"
					+ " a.APPCODE, a.APPVER, a.TITLE, a.DBVER, a.LICENCEINFO from useritem u join accountset a on a.DBNAME = ? left join userlogin l on l.USERID = u.ID and l.DBNAME = a.DBNAME"
					+ " left join deptitem d on d.ID = u.DEPTID left join deptitem g on g.ID = u.GROUPID where lower(u.USERNO) = lower(?)";
			try (PreparedStatement ps = prepare(sql, db, userNo); ResultSet rs = ps.executeQuery()) {
				if (one("select DBNAME from accountset where DBNAME = ?", db) == null)
					u.setReturnMsg("账套【" + db + "】不存在！");
				else if (!rs.next() || rs.getString(9) == null)
					u.setReturnMsg("操作员【" + userNo + "】不存在！");
				else if (!rs.getString(9).equalsIgnoreCase(pwd))
					u.setReturnMsg("密码错误！");
				else if (rs.getInt(10) == 1)
					u.setReturnMsg("操作员已离职！");
				else if (rs.getInt(14) < DB_VERSION) {
					u.setUserId(-2);
					u.setReturnMsg("账套【" + db + "】版本过旧，是否升级？");
				} else {
					u.setSessionId(UUID.randomUUID().toString());
					u.setUserId(rs.getInt(1));
					u.setUserNo(rs.getString(2));
					u.setUserName(rs.getString(3));
					u.setDeptId(rs.getInt(4));
					u.setDetpName(String.valueOf(rs.getString(5)));
					u.setGroupId(rs.getInt(6));
					u.setGroupName(String.valueOf(rs.getString(7)));
					u.setRoleId(rs.getInt(8));
					u.setAppVerName("0," + rs.getString(11) + "," + rs.getString(12) + "," + rs.getString(13));
					u.setLicenceInfo(rs.getString(15));
					// The licence check of the server: the stand-in has no licence, so it is always refused.
					u.setLicenceState(0);
					// a client's new login replaces its earlier session
					exec("delete from session where CLIENTID = ?", clientId == null ? "" : clientId.toString());
					exec("insert into session values (?, ?, ?, ?)", u.getSessionId(), clientId == null ? "" : clientId.toString(), u.getUserId(), db);
				}
			}
			return u;
		}
	}

	// ---- BDService (YatServLib) ----

	private class BDService {
		void dispatch(String op, Message m, Message r) throws Exception {
			switch (op) {
			case "SaveAppList": {
				Integer userId = m.readInt32("AUserId");
				String app = m.readWideString("AAppName"), list = m.readWideString("AList");
				exec("delete from userworkfunc where USERID = ? and APPCODE = ?", userId, app);
				String[] tags = list.isEmpty() ? new String[0] : list.split(",");
				for (int i = 0; i < tags.length; i++)
					exec("insert into userworkfunc (USERID, APPCODE, FUNCTAG, DISPORDER) values (?, ?, ?, ?)", userId, app, Integer.valueOf(tags[i].trim()), i);
				r.writeBoolean("Result", true);
				break;
			}
			case "GetBanner":
				r.writeBinary("Result", fData.tableBytes("table", "select IMG as \"img\", URL as \"url\" from banner where BTYPE = ? order by ID", m.readInt32("AType")));
				r.writeWideString("AData", "");
				break;
			case "GetBillTypeList": {
				Long userId = m.readInt64("aUserId");
				String role = m.readWideString("aRoleCode");
				String list;
				if (userId == -1000L)  // goods types left out of formula calculation
					list = (String) one("select listagg(ID, ',') within group (order by ID) from dataitem where DATATYPE = '商品类别' and NOCALC = 1");
				else if ("ADMIN".equalsIgnoreCase(role))
					list = String.valueOf(one("select listagg(ID, ',') within group (order by ID) from billtypeitem"));
				else
					list = (String) one("select p.BILLTYPELIST from userpridata p join useritem u on p.USERID = u.ROLEID where u.ID = ? and p.OTHERID = 200", userId);
				r.writeBoolean("Result", true);
				r.writeWideString("sMessage", list == null ? "" : list);
				break;
			}
			case "GetGoodsDb_App": {
				m.readWideString("ADbName");
				String ver = m.readWideString("AVerFlag");
				String now = String.valueOf(one("select count(*) || '-' || coalesce(max(ID), 0) from goodsitem"));
				// An unchanged goods list is "no change" (an empty Result); otherwise the offline SQLite file.
				r.writeBinary("Result", now.equals(ver) ? new byte[0] : goodsDb());
				r.writeWideString("ANewVerFlag", now);
				r.writeBoolean("ASuccess", true);
				r.writeWideString("AErrorMsg", "");
				break;
			}
			case "GetKeyId": {
				String tab = m.readWideString("ATabName");
				Long id = 0L;
				if (tab.matches("(?i)billitem|orderitem|moneyitem"))
					id = (Long) one("select next value for seq_" + tab.toLowerCase());
				r.writeBoolean("Result", id > 0);
				r.writeInt64("AId", id);
				break;
			}
			case "ApplyBill":
				applyBill(m, r);
				break;
			case "ChkBillState":
			case "ChkModifyBill": {
				int billType = m.readInt32("ABillType");
				Long id = m.readInt64("ABillId");
				int opType = m.readInt32("AOpType");
				if (op.equals("ChkModifyBill"))
					m.readWideString("ASessionId");
				m.readWideString("ATabName");
				Integer state = (Integer) one("select STATE from " + header(billType) + " where ID = ?", id);
				String msg = "";
				if (state == null && opType != 1)
					msg = "单据不存在！";
				else if (state != null && state == 3 && opType != 4)
					msg = "单据已红冲，不能操作！";
				else if (state != null && state == 2 && (opType == 1 || opType == 4))
					msg = "单据已审核，不能" + (opType == 1 ? "保存" : "删除") + "！";
				else if (state != null && state != 2 && opType == 3)
					msg = "单据未审核，不能红冲！";
				r.writeBoolean("Result", true);
				r.writeInt32("IResult", msg.isEmpty() ? 1 : 0);
				r.writeWideString("SMessage", msg);
				break;
			}
			case "chkModifyDate": {
				Long id = m.readInt64("ABillId");
				int billType = m.readInt32("ABillType");
				String tab = m.readWideString("ATabName"), date = m.readWideString("AModifyDate");
				boolean same = true;
				if (billType == -100) {  // cancel: AModifyDate is the modify session
					exec("delete from tmpbilldetail where SESSIONID = ?", date);
					exec("delete from reclock where TABNAME = ? and RECID = ?", tab.toUpperCase(), id);
				} else {
					Object d = one("select MODIFYDATE from " + header(billType) + " where ID = ?", id);
					same = gmt((Date) d).equals(date);
				}
				r.writeBoolean("Result", same);
				r.writeWideString("AMsg", same ? "" : "单据已被他人修改，请重新打开！");
				break;
			}
			case "Del_bill2": {
				Long id = m.readInt64("ABillId");
				int billType = m.readInt32("ABillType");
				m.readInt64("AUserId");
				m.readWideString("ATabName");
				// an IMS bill is audited when saved: it can be deleted until it is signed back (STATE2 2) or posted (4)
				Integer state2 = (Integer) one("select coalesce(STATE2, 0) from " + header(billType) + " where ID = ?", id);
				String msg = state2 == null ? "单据不存在！" : state2 == 2 || state2 == 4 ? "单据已签回或已过账，不能删除！" : "";
				if (msg.isEmpty()) {
					deleteBill(billType, id);
					executeOrders();
				}
				r.writeBoolean("Result", msg.isEmpty());
				r.writeInt32("IResult", msg.isEmpty() ? 1 : 0);
				r.writeWideString("SMessage", msg);
				break;
			}
			case "CalcFormula": {
				m.readInt32("ACalcMode");
				String formula = m.readWideString("ACalcFormula");
				m.readWideString("AParam");
				Double value = null;
				try {
					value = new Formula(formula.replaceFirst("^\\s*\\$result\\s*=", "")).eval();
				} catch (RuntimeException e) {
					// reported below as a failed evaluation
				}
				r.writeBoolean("Result", value != null);
				r.writeDouble("AValue", value == null ? 0d : value);
				r.writeWideString("AMsg", value == null ? "公式错误：" + formula : "");
				break;
			}
			case "QryExpressNo_App": {
				String url = m.readWideString("AUrl"), data = "", msg = "";
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(5000);
					data = new String(readAll(c.getInputStream()), "UTF-8");
				} catch (Exception e) {
					msg = String.valueOf(e.getMessage());
				}
				r.writeBoolean("Result", msg.isEmpty());
				r.writeWideString("AData", data);
				r.writeWideString("AMsg", msg);
				break;
			}
			default:
				throw new ExceptionType("BDService." + op + " is not served by the stand-in");
			}
		}

		private String header(int billType) {
			return billType == 1 || billType == 2 ? "app_order" : "app_bill";
		}

		/** The orders' executed quantities, from the audited bill lines made from their lines; EXESTATE 0 none, 1 part, 2 all (3, stopped, stays). */
		private void executeOrders() throws SQLException {
			exec("update orderdetail o set EXECNUM = coalesce((select sum(d.NUM) from billdetail d join app_bill b on b.ID = d.BILLID"
					+ " join app_order h on h.ID = o.BILLID where b.STATE = 2 and d.RELDETAILID = o.ID and d.RELBILLTYPE = h.BILLTYPE), 0)");
			exec("update orderdetail set NOEXECNUM = NUM - EXECNUM");
			exec("update app_order b set EXESTATE = case when not exists (select 1 from orderdetail where BILLID = b.ID and EXECNUM > 0) then 0"
					+ " when exists (select 1 from orderdetail where BILLID = b.ID and NOEXECNUM > 0) then 1 else 2 end where EXESTATE <> 3");
		}

		private void deleteBill(int billType, Long id) throws SQLException {
			exec("delete from " + (billType == 1 || billType == 2 ? "orderdetail" : "billdetail") + " where BILLID = ?", id);
			exec("delete from app_rela where BILLID = ?", id);
			exec("delete from billpay where BILLID = ?", id);
			exec("delete from " + header(billType) + " where ID = ?", id);
		}

		/** Ops: 1 save, 2 audit, 3 red-reverse, 4 delete, 6 save after modify. */
		private void applyBill(Message m, Message r) throws Exception {
			Long id = m.readInt64("ABillId");
			int billType = m.readInt32("ABillType");
			m.readInt32("AUserId");
			int opType = m.readInt32("AOpType");
			m.readWideString("AUserIP");
			m.readWideString("AUserMac");
			m.readInt32("ABatch");
			m.readInt32("ASequnum");
			m.readWideString("AClientNo");
			String session = m.readWideString("ASessionId");
			String tab = header(billType), msg = "", billNo = "", phaseName = "";
			int state = 0;
			try (PreparedStatement ps = prepare("select STATE, BILLNO from " + tab + " where ID = ?", id); ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					state = rs.getInt(1);
					billNo = rs.getString(2) == null ? "" : rs.getString(2);
				} else
					msg = "单据不存在！";
			}
			// state a bill must not be past for ops 1..4 (index = op), and the state each op leaves
			int[] from = {0, 1, 1, 2, 1}, to = {0, 1, 2, 3, 0};
			if (msg.isEmpty() && opType != 6 && (opType < 1 || opType > 4))
				msg = "不支持的操作：" + opType;
			else if (msg.isEmpty() && opType != 6 && state != from[opType] && !(opType == 1 && state == 0) && !(opType == 4 && state == 3))
				msg = "单据状态已改变，请刷新！";
			boolean ok = msg.isEmpty();
			if (ok && opType == 4)
				deleteBill(billType, id);
			else if (ok) {
				if (billNo.isEmpty())
					billNo = String.format("%s%tY%<tm%<td%04d", billType, new Date(), one("select next value for seq_billno"));
				state = opType == 6 ? state : to[opType];
				phaseName = new String[]{"", "未审核", "已审核", "已红冲"}[state];
				exec("update " + tab + " set STATE = ?, PHASENUM = 0, PHASENAME = ?, BILLNO = ? where ID = ?", state, phaseName, billNo, id);
				if (opType == 3 && (billType == 6 || billType == 8))  // IMS delivery and return notes show the red-reversal in STATE2 too
					exec("update " + tab + " set STATE2 = 3 where ID = ?", id);
				if (opType == 6) {  // the modified lines are saved: drop the session's scratch rows, answer the new MODIFYDATE
					exec("update " + tab + " set MODIFYDATE = ? where ID = ?", new java.sql.Timestamp(System.currentTimeMillis() / 1000 * 1000), id);
					exec("delete from tmpbilldetail where SESSIONID = ?", session);
					msg = gmt((Date) one("select MODIFYDATE from " + tab + " where ID = ?", id));
				}
			}
			// the stock follows the audited lines (view stock); the orders they were made from follow them here
			if (ok && opType != 1 && billType != 1 && billType != 2)
				executeOrders();
			r.writeBoolean("Result", ok);
			r.writeInt32("AResult", ok ? 1 : 0);
			r.writeWideString("AMessage", msg);
			r.writeWideString("ABillNo", billNo);
			r.writeInt32("ABillState", state);
			r.writeInt32("APhaseNum", 0);  // no approval flow: a bill is never in a flow phase (the app locks a bill with a phase)
			r.writeWideString("APhaseName", phaseName);
			r.writeWideString("AClientId", "");
			r.writeInt32("ANewMsg", 0);
		}
	}

	/** Arithmetic of CalcFormula: numbers, + - * /, parentheses and unary minus. */
	static class Formula {
		private final String s;
		private int p;

		Formula(String text) {
			s = text.replaceAll("\\s+", "");
		}

		double eval() {
			double v = sum();
			if (p != s.length())
				throw new IllegalArgumentException("Unexpected '" + s.charAt(p) + "'");
			return v;
		}

		private double sum() {
			double v = product();
			while (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-'))
				v = s.charAt(p++) == '+' ? v + product() : v - product();
			return v;
		}

		private double product() {
			double v = factor();
			while (p < s.length() && (s.charAt(p) == '*' || s.charAt(p) == '/'))
				v = s.charAt(p++) == '*' ? v * factor() : v / factor();
			return v;
		}

		private double factor() {
			if (p < s.length() && s.charAt(p) == '-') {
				p++;
				return -factor();
			}
			if (p < s.length() && s.charAt(p) == '(') {
				p++;
				double v = sum();
				if (p >= s.length() || s.charAt(p++) != ')')
					throw new IllegalArgumentException("Missing ')'");
				return v;
			}
			int start = p;
			while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.'))
				p++;
			return Double.parseDouble(s.substring(start, p));
		}
	}
}
