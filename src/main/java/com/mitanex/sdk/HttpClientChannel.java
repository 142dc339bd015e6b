/*
 * HTTP transport for ClientChannel. Each sync or async dispatch opens a new POST connection to the
 * target URI with the configured redirect policy and connect timeout, an Authorization header when
 * one is set, and the message's content type and length, then lets setupHttpRequest adjust it.
 * Sync dispatch sends at once through HttpClientWorker; async dispatch wraps the prepared
 * connection in an HttpClientAsyncWorker.
 */
package com.mitanex.sdk;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public class HttpClientChannel extends ClientChannel {

	//FIELDS:
	
	private int timeout;
	private boolean followRedirects;
	
	private String authorization;
	
	//CONSTRUCTORS:	
	
	public HttpClientChannel() {
		super();
	}
	
	/**
	 * Only this constructor sets defaults, following redirects and a 5000 ms timeout; the
	 * no-argument one leaves false and 0, and a target URI must be set before any dispatch.
	 */
	public HttpClientChannel(URI location) {
		
		super(location);
		
		this.followRedirects = true;
		this.timeout = 5000;		
		
	}
	
	private HttpURLConnection initHttpRequest(String aContentType, int aContentLength)
	{
	  try
	  {
        URLConnection c = null;
        c = getTargetUrl().toURL().openConnection();
        
        HttpURLConnection lkRequest = null;
        			
        lkRequest = c instanceof HttpURLConnection ? (HttpURLConnection)c:null;
        
		lkRequest.setDoInput(true);
		lkRequest.setDoOutput(true);
		lkRequest.setRequestMethod("POST");
        
		// Redirect handling applies to this request only.
		lkRequest.setInstanceFollowRedirects(followRedirects);
        // Only the connect phase is bounded, in milliseconds; no read timeout is set.
        lkRequest.setConnectTimeout(timeout);         
        
        if (authorization != null && authorization.length() > 0)
        	lkRequest.setRequestProperty("Authorization", authorization);
       
        lkRequest.setRequestProperty("Content-Type",aContentType);
		// The length is the serialized message size, known before any byte of the body is written.
		lkRequest.setRequestProperty("Content-Length", Integer.toString(aContentLength));
		
        setupHttpRequest(lkRequest);
        return lkRequest;
	  }
	  catch (Throwable t)
	  {
		throw sneakyThrow(t);
	  }
	}

	public String getAuthorization()
	{
		return this.authorization;
	}
	
	public boolean getFollowRedirects()
	{
		return this.followRedirects;
	}
	
	public int getTimeout()
	{
		return this.timeout;
	}
	
	//PROTECTED:
	
	protected void initBeforeDispatch(Message aMessage)
	{
		super.initBeforeDispatch(aMessage);
		
	}
	
	protected AsyncRequest internalAsyncDispatch(ByteArrayOutputStream aStream, Message aMessage, boolean aReturnCall) 
	{
	  HttpURLConnection lkRequest = initHttpRequest(aMessage.getContentType(),aStream.size());
	  return new HttpClientAsyncWorker(this, lkRequest, aMessage);

	}
	
	protected void internalDispatch(ByteArrayOutputStream aStream, Message aMessage) 
	{

		HttpURLConnection lkRequest = initHttpRequest(aMessage.getContentType(),aStream.size());

		HttpClientWorker worker = new HttpClientWorker();	

		worker.Dispatch(lkRequest, aStream, aMessage);
		
	}
	
	public void setAuthorization(String value)
	{
		this.authorization = value;
	}
	
	public void setFollowRedirects(boolean value)
	{
		this.followRedirects = value;
	}
	
	public void setTimeout(int value)
	{
		this.timeout = value;
	}

	/**
	 * Subclasses can add headers or settings here; it runs after the defaults and before the body
	 * is written.
	 */
	protected void setupHttpRequest(HttpURLConnection aRequest)
	{
		// no-op
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
	
}
