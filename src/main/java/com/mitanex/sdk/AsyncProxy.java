/*
 * Adds no state or behaviour of its own: each constructor passes its arguments unchanged to the
 * matching Proxy constructor, so a URI-built proxy gets a new BinMessage and
 * ClientChannel.channelWithURI's channel.
 */
package com.mitanex.sdk;

import java.net.URI;

/**
 * Base of the proxies whose calls are begin/end pairs dispatched asynchronously.
 */
public abstract class AsyncProxy extends Proxy {

	public AsyncProxy() {
		super();
	}

	public AsyncProxy(Message aMessage, ClientChannel aClientChannel) {
		super(aMessage, aClientChannel);
	}

	public AsyncProxy(Message aMessage, ClientChannel aClientChannel, String aOverrideInterfaceName) {
		super(aMessage, aClientChannel, aOverrideInterfaceName);
	}

	public AsyncProxy(URI aUri) {
		super(aUri);
	}

	public AsyncProxy(URI aUri, String aOverrideInterfaceName) {
		super(aUri, aOverrideInterfaceName);
	}
}
