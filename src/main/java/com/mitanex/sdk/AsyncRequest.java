package com.mitanex.sdk;

import java.io.ByteArrayOutputStream;

/**
 * One request sent off the calling thread. start() dispatches the process message on a background
 * thread, which reads the reply into the same message and then calls the callback's completed, or
 * failed; a failure also goes to the channel's callback holder when one is set.
 */
public abstract class AsyncRequest {

	private Message fProcessMessage;
	private ClientChannel fRequestChannel;
	private IAsyncRequestCallback fCallback;

	public AsyncRequest() {
	}

	public Message getProcessMessage() {
		return this.fProcessMessage;
	}

	public void setProcessMessage(Message value) {
		this.fProcessMessage = value;
	}

	public void setRequestChannel(ClientChannel value) {
		this.fRequestChannel = value;
	}

	public void setCallback(IAsyncRequestCallback value) {
		this.fCallback = value;
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				try {
					internalDispatch(getProcessMessage().getStream(), getProcessMessage());
				} catch (Exception e) {
					if (fRequestChannel != null && fRequestChannel.isCallbackHolder())
						fRequestChannel.triggerFailWithException(e);
					if (fCallback != null)
						fCallback.failed(AsyncRequest.this, e);
					return;
				}
				if (fCallback != null)
					fCallback.completed(AsyncRequest.this);
			}
		}).start();
	}

	protected abstract void internalDispatch(ByteArrayOutputStream aStream, Message aMessage);

	public interface IAsyncRequestCallback {

		void completed(AsyncRequest aRequest);

		void failed(AsyncRequest aRequest, Exception aException);
	}
}
