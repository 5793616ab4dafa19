package com.chat.model;

import org.json.JSONObject;

/**
 * One message of the chat list: a pushed message's type ("0" a chat message for the app), id and
 * case number, its content (MessageData) and the sending state shown beside it (MsgState).
 * <p>
 * A pushed payload reads {"type":"0","id":"…","appcaseno":"…","data":{the message's fields, see
 * MessageData}}; other payloads on the case's channel (a police decision) have no type "0".
 */
public class PushMessage extends BaseModel {

	private static final long serialVersionUID = -2517730475208874212L;

	private String type;
	private String id;
	private String caseno;
	private MessageData data;
	private int state;

	public PushMessage(int type) {
		this.type = String.valueOf(type);
	}

	/** Unparsable input is only logged, and fields read before the failure keep their values. */
	public PushMessage(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			this.type = obj.optString("type", null);
			this.id = obj.optString("id", null);
			this.caseno = obj.optString("appcaseno", null);
			if (obj.has("data")) {
				this.data = new MessageData(obj.getJSONObject("data").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public void setCaseno(String caseno) {
		this.caseno = caseno;
	}

	public MessageData getData() {
		return data;
	}

	public void setData(MessageData data) {
		this.data = data;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
