package com.mitanex.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.bravafen.yatapp.srvlib.EntryService_AsyncProxy;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AsyncCallTest {

	private static final UUID SESSION = UUID.randomUUID();

	/** Answers AppEntry with the user number it was sent. */
	private static HttpServer server() throws Exception {
		HttpServer lkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lkServer.createContext("/bin", new HttpHandler() {
			public void handle(HttpExchange aExchange) {
				try {
					InputStream lkIn = aExchange.getRequestBody();
					ByteArrayOutputStream lkBody = new ByteArrayOutputStream();
					byte[] lkBuffer = new byte[4096];
					for (int n; (n = lkIn.read(lkBuffer)) > 0;)
						lkBody.write(lkBuffer, 0, n);
					BinMessage lkRequest = new BinMessage();
					lkRequest.setUseCompression(true);
					lkRequest.readFromStream(new ByteArrayInputStream(lkBody.toByteArray()));
					String lkUserNo = lkRequest.readWideString("AUserNo");
					Message lkReply = (Message) lkRequest.clone();
					lkReply.setClientID(SESSION);
					lkReply.initializeAsResponseMessage(lkRequest.getLibraryName(), lkRequest.getInterfaceName(), lkRequest.getMessageName());
					TUserItem lkUser = new TUserItem();
					lkUser.setUserNo(lkUserNo);
					lkReply.writeComplex("AUserItem", lkUser);
					lkReply.writeBoolean("ASuccess", true);
					lkReply.writeWideString("AUrl", "url");
					lkReply.finalizeMessage();
					byte[] lkOut = lkReply.getStream().toByteArray();
					aExchange.sendResponseHeaders(200, lkOut.length);
					OutputStream lkStream = aExchange.getResponseBody();
					lkStream.write(lkOut);
					lkStream.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		lkServer.start();
		return lkServer;
	}

	private static void call(final EntryService_AsyncProxy aProxy, final Object[] aResult) throws Exception {
		final CountDownLatch lkDone = new CountDownLatch(1);
		aProxy.beginAppEntry("admin", "", "db", "app", "", "", "", "", "", "", "", "", "", true, new AsyncRequest.IAsyncRequestCallback() {
			public void completed(AsyncRequest aRequest) {
				ReferenceType<TUserItem> lkUser = new ReferenceType<TUserItem>();
				ReferenceType<Boolean> lkSuccess = new ReferenceType<Boolean>();
				ReferenceType<String> lkUrl = new ReferenceType<String>();
				aProxy.endAppEntry(lkUser, lkSuccess, lkUrl, aRequest);
				aResult[0] = lkUser.getValue().getUserNo();
				lkDone.countDown();
			}

			public void failed(AsyncRequest aRequest, Exception aException) {
				aResult[0] = aException;
				lkDone.countDown();
			}
		});
		assertTrue(lkDone.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void asyncCallCompletesWithTheReply() throws Exception {
		HttpServer lkServer = server();
		try {
			EntryService_AsyncProxy lkProxy = new EntryService_AsyncProxy(new URI("http://127.0.0.1:" + lkServer.getAddress().getPort() + "/bin"));
			((BinMessage) lkProxy.getProxyMessage()).setUseCompression(true);
			Object[] lkResult = new Object[1];
			call(lkProxy, lkResult);
			assertEquals("admin", lkResult[0]);
			assertEquals(SESSION, lkProxy.getProxyMessage().getClientID());
		} finally {
			lkServer.stop(0);
		}
	}

	@Test
	public void asyncCallFailsWhenNothingListens() throws Exception {
		ServerSocket lkSocket = new ServerSocket(0);
		int lkPort = lkSocket.getLocalPort();
		lkSocket.close();
		EntryService_AsyncProxy lkProxy = new EntryService_AsyncProxy(new URI("http://127.0.0.1:" + lkPort + "/bin"));
		Object[] lkResult = new Object[1];
		call(lkProxy, lkResult);
		assertTrue(lkResult[0] instanceof Exception);
	}
}
