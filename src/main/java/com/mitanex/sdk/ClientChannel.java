/*
 * Base for client transports. channelWithURI picks an HTTP(S) or TCP subclass by URI scheme, and
 * dispatch and asyncDispatch share the send path: initBeforeDispatch first, then the subclass hook
 * internalDispatch or internalAsyncDispatch, which both throw here unless overridden. On a
 * SessionNotFoundException the synchronous path asks triggerOnLoginNeeded whether to retry,
 * consulting the LoginProvider or else the registered callback, and loops while the answer is
 * true. Other failures are rethrown when no callback is set and reported to it otherwise. The
 * channel and its login provider keep references to each other through setClientLoginProvider.
 */
package com.mitanex.sdk;

import java.io.ByteArrayOutputStream;
import java.net.URI;

public abstract class ClientChannel extends Channel {

	//FIELDS:
	
	private LoginProvider fClientLoginProvider;
	
	/**
	 * When set, non-login failures are reported to it instead of thrown, and it decides on
	 * re-login when no login provider exists.
	 */
	private IClientChannelCallback fCallbackHolder;
	
	private URI targetUrl;

	//CONSTRUCTORS:
	
	public ClientChannel() {
		super();
	}

	public ClientChannel(URI value) {
		super();
		this.targetUrl = value;
	}	
	
	//STATIC:
	
	public static ClientChannel channelWithURI(URI target)
	{
		ClientChannel channel = null;

		// getScheme() is null for a relative URI, so it is checked before toLowerCase().
		String u = (target.getScheme() == null ? null : target.getScheme().toLowerCase());
		boolean u1 = (u == null ? false : u.equals("http"));
		if (!u1) 
		{
			u = (target.getScheme() == null ? null : target.getScheme().toLowerCase());
			u1 = (u == null ? false : u.equals("https"));
		}
		if (u1) 
		  channel = new HttpClientChannel(target);
		else
		{
			u = (target.getScheme() == null ? null : target.getScheme().toLowerCase());
			u1 = (u == null ? false : u.equals("tcp"));
			if (u1)
				channel = new TcpClientChannel(target);
		} 

		return channel;
	}
	
	//PUBLIC:	
	
	public boolean isCallbackHolder()
	{
		return (fCallbackHolder != null);
	}
	
	public void setChannelCallback(IClientChannelCallback value)
	{
		fCallbackHolder = value;
	}
	
	protected void initBeforeDispatch(Message aMessage)
	{
		// no-op
	}

	/**
	 * Builds the request through internalAsyncDispatch, attaches the callback if given, and starts
	 * it only when aReturnCall is true; otherwise the caller must start it. If building fails
	 * while a callback is registered, the error goes to the callback and the returned request may
	 * be null.
	 */
	public AsyncRequest asyncDispatch(Message aMessage, AsyncProxy aProxy,  boolean aReturnCall, AsyncRequest.IAsyncRequestCallback aCallback) {

		AsyncRequest lkWorker = null;
		
		initBeforeDispatch(aMessage);
		
		ByteArrayOutputStream lkStream = aMessage.getStream();
		try {
			lkWorker = internalAsyncDispatch(lkStream, aMessage, false);
			if (aCallback != null)
			{
				lkWorker.setCallback(aCallback);
			}
			if (aReturnCall)
				lkWorker.start();
		} 
		catch (Exception e)
		{
			if (!isCallbackHolder())
			{
				throw e;	
			}
			triggerFailWithException(e);

		}
		
		return lkWorker;	
	}

	
	public void dispatch(Message aMessage) 
	{
		try
		{
			initBeforeDispatch(aMessage);
			
			boolean lkLoginNeeded;
			
			ByteArrayOutputStream lkStream = aMessage.getStream();
			// Repeats the send of the same serialized stream after a successful login; the flag is
			// reset on each pass, so only a login that reports true causes another attempt.
			do
			{
				lkLoginNeeded = false;
				try
				{
					// internalDispatch can throw SessionNotFoundException undeclared; this lets the catch below compile
					if (false)
						throw (SessionNotFoundException) null;
					internalDispatch(lkStream, aMessage);
				}
				catch (SessionNotFoundException e)
				{
					
					// If no handler agrees to log in, the original session error goes back to the
					// caller.
					lkLoginNeeded = triggerOnLoginNeeded(aMessage, e);
					if (!lkLoginNeeded)
						throw e;					
				}
				catch (ExceptionType e)
				{
					// ExceptionType errors are always rethrown and never passed to the callback.
					throw e;
				}
				catch (Exception e)
				{
					// Without a callback the error propagates; with one it is reported and
					// dispatch returns normally.
					if (!isCallbackHolder())
					{
						throw e;	
					}				
					triggerFailWithException(e);				
				}			
			}
			while (lkLoginNeeded);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}

	}

	//GETTERS / SETTERS:
	
	LoginProvider getClientLoginProvider()
	{
		return fClientLoginProvider;
	}
	
	public URI getTargetUrl()
	{
		return this.targetUrl;
	}	
	
	/**
	 * Keeps the two-way link consistent: the old provider is detached only if it still points at
	 * this channel, and the new one is pointed here. Setting the same provider again does nothing.
	 */
	void setClientLoginProvider(LoginProvider value)
	{
		if (fClientLoginProvider != value)
		{
			LoginProvider lkOldValue = fClientLoginProvider;
			fClientLoginProvider = value;

			if (lkOldValue != null && lkOldValue.getChannel() == this)
				lkOldValue.setChannel(null);
	
			if (fClientLoginProvider != null)
				fClientLoginProvider.setChannel(this);
		}
	}
	
	public void setTargetUrl(URI value)
	{
		this.targetUrl = value;
	}	
	
	//PROTECTED:
	
	protected void triggerFailWithException(Exception e)
	{
		fCallbackHolder.requestFailWithException(e);				
	}
	
	protected boolean triggerOnLoginNeeded(Message aMessage, Exception e)
	{
		try
		{
			boolean lkLoginNeeded = false;
			// call login at client channel.
			if (getClientLoginProvider() != null)
			{
				// If the provider already holds a message, that message is kept and only its
				// client ID is replaced with the failing message's; otherwise the failing message
				// itself is stored.
				if (getClientLoginProvider().getMessage() != null)
						lkLoginNeeded = true;
				if (!lkLoginNeeded)
					getClientLoginProvider().setMessage(aMessage);
				
				synchronized(getClientLoginProvider().getMessage())
				{
						java.util.UUID lkClientID = aMessage.getClientID();
						getClientLoginProvider().getMessage().setClientID(lkClientID);							
				}
				
				// The provider's login result alone decides whether dispatch retries.
				lkLoginNeeded = getClientLoginProvider().login();
			}
			else if (fCallbackHolder != null)
				lkLoginNeeded = fCallbackHolder.clientChannelNeedsLogin(e);
			
			return lkLoginNeeded;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	protected void internalDispatch(ByteArrayOutputStream aStream, Message aMessage) 
	{
		throw sneakyThrow(new Exception("Client Channel: This channel does not support synchronous requests"));
	}
		
	protected AsyncRequest internalAsyncDispatch(ByteArrayOutputStream aStream, Message aMessage, boolean aReturnCall) 
	{
		throw sneakyThrow(new Exception("Client Channel: This channel does not support asynchronous requests"));
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
	
	//INNER:
	
	public interface IClientChannelCallback {

		/**
		 * Receives dispatch failures when registered; clientChannelNeedsLogin returns true to make
		 * a synchronous dispatch retry after a missing session.
		 */
		public abstract void requestFailWithException(Exception e);			
		public abstract boolean clientChannelNeedsLogin(Exception e);
	}	

}
