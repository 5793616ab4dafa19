/*
 * Mutable settings: server host, port and url, plus callbacks for messages, channel allocation and
 * connection events.
 */
package com.kyleduo.icomet;

public class ICometConf {

	// --------------------必填字段------------------------
	public String host;
	public String port;
	public String url;
	public ICometCallback iCometCallback;
	public ChannelAllocator channelAllocator;

	// --------------------可选字段------------------------
	public IConnCallback iConnCallback;
}
