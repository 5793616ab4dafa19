package com.galmeza;

/**
 * host, port, url, galmeZaCallback and channelAllocator must be set; iConnCallback may stay null.
 */
public class GalmeZaConf {

	// --------------------必填字段------------------------
	public String host;
	public String port;
	public String url;
	public GalmeZaCallback galmeZaCallback;
	public ChannelAllocator channelAllocator;

	// --------------------可选字段------------------------
	public IConnCallback iConnCallback;
}
