package com.mitanex.sdk;

import java.net.URI;

/**
 * Base of the service proxies: the message each call clones, the channel it goes through and the
 * interface name sent with it.
 */
public abstract class Proxy {

	private Message fProxyMessage;
	private ClientChannel fProxyClientChannel;
	private String fOverridenInterfaceName;

	public Proxy() {
	}

	public Proxy(Message aMessage, ClientChannel aClientChannel) {
		this(aMessage, aClientChannel, null);
	}

	public Proxy(Message aMessage, ClientChannel aClientChannel, String aOverrideInterfaceName) {
		this.fProxyMessage = aMessage;
		this.fProxyClientChannel = aClientChannel;
		this.fOverridenInterfaceName = aOverrideInterfaceName;
	}

	/**
	 * Builds the message and channel from a server URI.
	 */
	public Proxy(URI aUri) {
		this(aUri, null);
	}

	public Proxy(URI aUri, String aOverrideInterfaceName) {
		this(new BinMessage(), ClientChannel.channelWithURI(aUri), aOverrideInterfaceName);
	}

	public Message getProxyMessage() {
		return this.fProxyMessage;
	}

	public ClientChannel getProxyClientChannel() {
		return this.fProxyClientChannel;
	}

	public abstract String _getInterfaceName();

	public String _getActiveInterfaceName() {
		return this.fOverridenInterfaceName != null ? this.fOverridenInterfaceName : _getInterfaceName();
	}

	public void setOverridenInterfaceName(String value) {
		this.fOverridenInterfaceName = value;
	}
}
