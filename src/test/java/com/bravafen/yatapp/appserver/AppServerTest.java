package com.bravafen.yatapp.appserver;

import static org.junit.Assert.*;

import com.bravafen.yatapp.srvlib.BDService_AsyncProxy;
import com.bravafen.yatapp.srvlib.EntryService_AsyncProxy;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.mitanex.dataabstract.RemoteDataAdapter;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.AesEncryptionEnvelope;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.BinMessage;
import com.mitanex.sdk.ReferenceType;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The app's own proxies and adapters, set up as AppDataAccess sets them up, against the stand-in. */
public class AppServerTest {
	private static final String MD5_123 = "202cb962ac59075b964b07152d234b70";
	private AppServer server;
	private URI uri;
	private final UUID client = UUID.randomUUID();
	private AesEncryptionEnvelope aes;
	private EntryService_AsyncProxy entry;
	private BDService_AsyncProxy bd;

	interface Begin {
		AsyncRequest begin(AsyncRequest.IAsyncRequestCallback callback);
	}

	@Before
	public void setUp() throws Exception {
		server = AppServer.start(0);
		uri = new URI("http://127.0.0.1:" + server.getPort() + "/bin");
		aes = new AesEncryptionEnvelope();
		aes.setPassword("AES_PASSWORD_PLACEHOLDER");
		aes.setEnabled(true);
		entry = new EntryService_AsyncProxy(uri);
		entry.getProxyMessage().setClientID(client);
		entry.getProxyMessage().getEnvelopes().put("AES", aes);
		((BinMessage) entry.getProxyMessage()).setUseCompression(true);
		bd = new BDService_AsyncProxy(uri);
		bd.getProxyMessage().setClientID(client);
		bd.getProxyMessage().getEnvelopes().put("AES", aes);
		((BinMessage) bd.getProxyMessage()).setUseCompression(true);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static AsyncRequest await(Begin call) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Exception[] failure = {null};
		AsyncRequest ar = call.begin(new AsyncRequest.IAsyncRequestCallback() {
			public void completed(AsyncRequest r) {
				done.countDown();
			}

			public void failed(AsyncRequest r, Exception e) {
				failure[0] = e;
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		if (failure[0] != null)
			throw failure[0];
		return ar;
	}

	private TUserItem login(String user, String pwdMd5, String db, ReferenceType<Boolean> success) throws Exception {
		AsyncRequest ar = await(cb -> entry.beginAppEntry(user, pwdMd5, db, "", "", "1.0", "手机APP", "1", "", client.toString(), "", "", "", true, cb));
		ReferenceType<TUserItem> item = new ReferenceType<TUserItem>();
		entry.endAppEntry(item, success, new ReferenceType<String>(), ar);
		return item.getValue();
	}

	private RemoteDataAdapter adapter(String service) {
		RemoteDataAdapter a = new RemoteDataAdapter(uri, service, "");
		a.setDynamicSelect(true);
		((BinMessage) a.getMessage()).getEnvelopes().put("AES", aes);
		((BinMessage) a.getMessage()).setUseCompression(true);
		((BinMessage) a.getMessage()).setClientID(client);
		return a;
	}

	private static WhereExpression eq(String field, Object value, DataType type) {
		return new BinaryExpression(new FieldExpression(field), new ConstantExpression(value, type), BinaryOperator.Equal);
	}

	private static DataTable fill(RemoteDataAdapter a, String name, WhereExpression where) {
		DataTable t = new DataTable(name);
		a.fillAsync(t, where, null).execute().get();
		return t;
	}

	private long keyId(String table) throws Exception {
		AsyncRequest ar = await(cb -> bd.beginGetKeyId(table, true, cb));
		ReferenceType<Long> id = new ReferenceType<Long>();
		assertTrue(bd.endGetKeyId(id, ar));
		return id.getValue();
	}

	@Test
	public void loginChecksUserAndPasswordAndRefusesTheLicence() throws Exception {
		ReferenceType<Boolean> ok = new ReferenceType<Boolean>();
		TUserItem u = login("admin", MD5_123, "标准账套", ok);
		assertTrue(ok.getValue());
		assertEquals(Integer.valueOf(1), u.getUserId());
		assertEquals(Integer.valueOf(0), u.getLicenceState());
		assertEquals("IMS", u.getAppVerName().split(",")[1]);

		u = login("admin", "wrong", "标准账套", ok);
		assertFalse(ok.getValue());
		assertEquals(Integer.valueOf(-1), u.getUserId());
		assertEquals("密码错误！", u.getReturnMsg());

		assertTrue(login("ADMIN", "d41d8cd98f00b204e9800998ecf8427e", "演示账套", ok).getSessionId().length() > 0);
		assertTrue(ok.getValue());
		assertFalse(login("nobody", MD5_123, "标准账套", ok).getReturnMsg().isEmpty());
	}

	@Test
	public void dataNeedsALoginThenFillsWithTheWhereClause() throws Exception {
		RemoteDataAdapter a = adapter("BDService");
		try {
			fill(a, "param", null);
			fail("served without a login");
		} catch (Exception expected) {
		}
		login("admin", MD5_123, "标准账套", new ReferenceType<Boolean>());
		DataTable t = fill(a, "formprop_app", new BinaryExpression(eq("FORMNAME", "TFMUSERQUERY@G1", DataType.WideString),
				eq("ISDISPLAY2", 1, DataType.Integer), BinaryOperator.And));
		assertEquals(2, t.getRows().getCount());
		assertEquals("USERNO", t.getRows().getRow(0).getField("PROPFIELD"));
		DataTable d = fill(a, "deptitem", eq("D.DATAKIND", 0, DataType.Integer));
		assertEquals(Long.valueOf(1), d.getRows().getRow(0).getField("ID"));
	}

	@Test
	public void rowInsertedChangedAndDeleted() throws Exception {
		login("admin", MD5_123, "标准账套", new ReferenceType<Boolean>());
		RemoteDataAdapter a = adapter("BDService");
		WhereExpression kind = eq("D.DATATYPE", "商品类别", DataType.WideString);
		DataTable t = fill(a, "dataitem", kind);
		assertEquals(0, t.getRows().getCount());
		DataRow row = t.addNewRow();
		row.setField("DATATYPE", "商品类别");
		row.setField("DATA2", "饮料");
		a.applyChangesAsync(new DataTable[]{t}, null).execute().get();
		assertTrue((Long) row.getField("ID") > 0);

		row.setField("DATA2", "食品");
		a.applyChangesAsync(new DataTable[]{t}, null).execute().get();
		t = fill(a, "dataitem", kind);
		assertEquals("食品", t.getRows().getRow(0).getField("DATA2"));

		t.getRows().getRow(0).delete();
		a.applyChangesAsync(new DataTable[]{t}, null).execute().get();
		assertEquals(0, fill(a, "dataitem", kind).getRows().getCount());
	}

	@Test
	public void billKeyFetchedAndStateChangedByApplyBill() throws Exception {
		login("admin", MD5_123, "标准账套", new ReferenceType<Boolean>());
		long id = keyId("billitem");
		assertEquals(id + 1, keyId("billitem"));

		RemoteDataAdapter fd = adapter("FDService");
		DataTable bill = fill(fd, "app_bill", eq("B.ID", id, DataType.LargeInt));
		DataRow row = bill.addNewRow();
		row.setField("ID", id);
		row.setField("BILLTYPE", 6);
		row.setField("STATE", 1);
		fd.applyChangesAsync(new DataTable[]{bill}, null).execute().get();

		AsyncRequest ar = await(cb -> bd.beginApplyBill(id, 6, 1, 2, "", "", 0, 0, "", "", true, cb));
		ReferenceType<Integer> state = new ReferenceType<Integer>(), unused = new ReferenceType<Integer>();
		ReferenceType<String> billNo = new ReferenceType<String>(), msg = new ReferenceType<String>();
		assertTrue(bd.endApplyBill(unused, msg, billNo, state, unused, new ReferenceType<String>(), new ReferenceType<String>(), unused, ar));
		assertEquals(Integer.valueOf(2), state.getValue());
		assertFalse(billNo.getValue().isEmpty());
		assertEquals(2, fill(fd, "app_bill", eq("B.ID", id, DataType.LargeInt)).getRows().getRow(0).getField("STATE"));

		ar = await(cb -> bd.beginChkBillState(6, id, 4, "billitem", true, cb));
		assertTrue(bd.endChkBillState(unused, msg, ar));
		assertEquals(Integer.valueOf(0), unused.getValue());
		assertEquals("单据已审核，不能删除！", msg.getValue());
	}
}
