package com.chat.model;

import com.chat.contants.MsgContants.MsgType;

import org.json.JSONObject;

/**
 * The content of one chat message: its type (MsgType: voice, image, text, map), the sender's account
 * (the adapter draws the own account's messages on the right), the text, the server URL and the local
 * path of a voice or image file, and the file's size (KB), picture size and voice length.
 * <p>
 * Built by the app for what it sends, or from the server's message JSON (zdsearchunreadmsgs items and
 * pushed messages), whose keys are those the app submits: messagetype, account, messagecontent,
 * messageurl, messagedate, messageorigin, messagebig, imagewide, imageheigth and voicelength. The
 * server gives the voice length in minutes ("%.2f", as the app sends it); it is kept here in whole
 * seconds, as the app records it and the adapter shows it.
 */
public class MessageData extends BaseModel {

	private static final long serialVersionUID = 3270591864715284409L;

	private int type;
	private String account;
	private String content;
	private String url;
	private String localPath;
	private String date;
	private int origin;
	private String size;
	private String imgWidth;
	private String imgHeight;
	private String voiceLength;

	public MessageData(int type) {
		this.type = type;
	}

	/** Unparsable input is only logged, and fields read before the failure keep their values. */
	public MessageData(String json) {
		this.type = MsgType.TEXT;
		try {
			JSONObject obj = new JSONObject(json);
			this.type = obj.optInt("messagetype", MsgType.TEXT);
			this.account = obj.optString("account", null);
			this.content = obj.optString("messagecontent", null);
			this.url = obj.optString("messageurl", null);
			this.date = obj.optString("messagedate", null);
			this.origin = obj.optInt("messageorigin", 0);
			this.size = obj.optString("messagebig", null);
			this.imgWidth = obj.optString("imagewide", null);
			this.imgHeight = obj.optString("imageheigth", null);
			if (obj.has("voicelength")) {
				this.voiceLength = String.valueOf(Math.round(obj.getDouble("voicelength") * 60));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	public String getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}
}
