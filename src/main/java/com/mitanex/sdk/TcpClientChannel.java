package com.mitanex.sdk;

import java.net.URI;

/**
 * Channel for "tcp" URIs. Only HTTP is used by this client: both dispatches report that they are
 * not supported.
 */
public class TcpClientChannel extends ClientChannel {

	public TcpClientChannel(URI value) {
		super(value);
	}
}
