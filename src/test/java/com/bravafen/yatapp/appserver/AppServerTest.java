package com.bravafen.yatapp.appserver;

import static org.junit.Assert.*;

import com.bravafen.yatapp.srvlib.EntryService_AsyncProxy;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.mitanex.dataabstract.ChangeStatus;
import com.mitanex.dataabstract.DAUpdatesFailedException;
import com.mitanex.dataabstract.DeltaChange;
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

	/** Logs in as admin on 标准账套. */
	private void login() throws Exception {
		AsyncRequest ar = await(cb -> entry.beginAppEntry("admin", MD5_123, "标准账套", "", "", "1.0", "手机APP", "1", "", client.toString(), "", "", "", true, cb));
		entry.endAppEntry(new ReferenceType<TUserItem>(), new ReferenceType<Boolean>(), new ReferenceType<String>(), ar);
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

	@Test
	public void dataNeedsALoginThenFillsWithTheWhereClause() throws Exception {
		RemoteDataAdapter a = adapter("BDService");
		try {
			fill(a, "param", null);
			fail("served without a login");
		} catch (Exception expected) {
		}
		login();
		DataTable t = fill(a, "formprop_app", new BinaryExpression(eq("FORMNAME", "TFMUSERQUERY@G1", DataType.WideString),
				eq("ISDISPLAY2", 1, DataType.Integer), BinaryOperator.And));
		assertEquals(2, t.getRows().getCount());
		assertEquals("USERNO", t.getRows().getRow(0).getField("PROPFIELD"));
		DataTable d = fill(a, "deptitem", new BinaryExpression(eq("D.DATAKIND", 0, DataType.Integer),
				new BinaryExpression(new FieldExpression("D.DEPTNAME"), new ConstantExpression("总%", DataType.String), BinaryOperator.Like), BinaryOperator.And));
		assertEquals(1, d.getRows().getCount());
		assertEquals(Long.valueOf(1), d.getRows().getRow(0).getField("ID"));
	}

	@Test
	public void rowInsertedChangedAndDeleted() throws Exception {
		login();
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

		// a change the server refuses comes back failed, with the server's message
		row = t.addNewRow();
		row.setField("DATATYPE", "商品类别");
		row.setField("DATA2", new String(new char[61]).replace('\0', 'x'));
		try {
			a.applyChangesAsync(new DataTable[]{t}, null).execute().get();
			fail("a refused change was taken");
		} catch (Exception e) {
			DeltaChange refused = ((DAUpdatesFailedException) e.getCause()).getChanges()[0];
			assertEquals(ChangeStatus.Failed, refused.getStatus());
			assertFalse(refused.getMessage().isEmpty());
			assertTrue(e.getCause().getMessage().contains(refused.getMessage()));
		}
		assertEquals(0, fill(a, "dataitem", kind).getRows().getCount());
	}
}
