/*
 * Fixed server endpoints, held as string constants: two REST base URLs, plus one host with
 * separate send and receive ports.
 */
package com.chat.contants;

public class PublicContants {

	public static final String CLIENT_HOST = "http://203.0.113.10:8043/restservices/kckpapprest/";
	
	public static final String HTTP_HOST = "http://203.0.113.10:8046/restservices/kckpzcslrest/";
	
	public static final String HOST = "203.0.113.10";
	public static final String SEND_PORT = "9000";
	public static final String REC_PORT = "82";
	
	
}
