/*
 * Plain data holder for a channel name, sequence number and token.
 */
package com.kyleduo.icomet;

public class Channel {
	public String cname;
	public int seq;
	public String token;
}
