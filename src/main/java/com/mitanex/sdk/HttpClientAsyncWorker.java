/*
 * Async request bound to a connection already prepared by HttpClientChannel; its internalDispatch
 * hands that connection, the stream and the message to a new HttpClientWorker.
 */
package com.mitanex.sdk;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

class HttpClientAsyncWorker extends AsyncRequest {

	private final HttpURLConnection fRequest;
	
	public HttpClientAsyncWorker(HttpClientChannel channel, HttpURLConnection aRequest, Message aMessage){
		super();

		setRequestChannel(channel);
		setProcessMessage(aMessage);
		
		fRequest = aRequest;
	}
	
	protected void internalDispatch(ByteArrayOutputStream aStream, Message aMessage)
	{
		HttpClientWorker worker = new HttpClientWorker();
		worker.Dispatch(fRequest, aStream, aMessage);
	}
	
	
}
