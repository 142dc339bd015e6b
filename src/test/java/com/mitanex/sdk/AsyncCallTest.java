/*
 * Checks that an asynchronous AppEntry call through EntryService_AsyncProxy reports failure when
 * nothing listens on the server port. call() starts beginAppEntry with a callback and blocks on a
 * one-count latch until completed or failed counts it down. The outcome comes back in aResult[0]:
 * the user number on success, the exception on failure.
 */
package com.mitanex.sdk;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.bravafen.yatapp.srvlib.EntryService_AsyncProxy;
import com.bravafen.yatapp.srvlib.TUserItem;

public class AsyncCallTest {

	/**
	 * A one-element array carries the result out of the anonymous callback, whose captured
	 * variables must be final.
	 */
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
		// Waiting at most 10 seconds turns a callback that never arrives into a failed assertion
		// instead of a hung test.
		assertTrue(lkDone.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void asyncCallFailsWhenNothingListens() throws Exception {
		// Binding port 0 gets a free port from the system; closing the socket leaves that port
		// with no listener for the call.
		ServerSocket lkSocket = new ServerSocket(0);
		int lkPort = lkSocket.getLocalPort();
		lkSocket.close();
		EntryService_AsyncProxy lkProxy = new EntryService_AsyncProxy(new URI("http://127.0.0.1:" + lkPort + "/bin"));
		Object[] lkResult = new Object[1];
		call(lkProxy, lkResult);
		assertTrue(lkResult[0] instanceof Exception);
	}
}
