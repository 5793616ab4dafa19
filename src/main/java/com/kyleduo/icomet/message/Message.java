package com.kyleduo.icomet.message;

/**
 * One message of the push stream (one JSON object a line): its type ("data" carries content for the
 * app, "noop" is the server's heartbeat, "error" tells of a refused subscription), the channel, the
 * channel's sequence number and, for "data", the payload text.
 */
public class Message {

	public static final String TYPE_DATA = "data";
	public static final String TYPE_NOOP = "noop";
	public static final String TYPE_ERROR = "error";

	public String type;
	public String cname;
	public int seq;
	public String content;
}
