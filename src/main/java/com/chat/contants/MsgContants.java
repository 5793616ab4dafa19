/*
 * Integer codes for a message's kind and its delivery state, matched in switches by the chat list
 * adapter and the request code.
 */
package com.chat.contants;

public class MsgContants {

	public static class MsgType{
		public static final int RECORD = 0;
		public static final int IMG = 1;
		public static final int TEXT = 2;
		public static final int MAP = 3;
	}
	
	public static class MsgState{
		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
		public static final int PROGRESS = 2;
		
	}
	
}
