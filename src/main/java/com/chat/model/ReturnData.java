/*
 * Holds a server reply's status code and message, filled either through setters or by parsing a
 * JSON string in which the restate and redes keys are both optional.
 */
package com.chat.model;

import org.json.JSONObject;

/**
 * 服务端返回类型
 */
public class ReturnData extends BaseModel {

	private static final long serialVersionUID = -619542628812975235L;
	/**
	 * 返回状态
	 */
	private int restate;
	/**
	 * 返回信息
	 */
	private String redes;

	public ReturnData() {

	}

	public ReturnData(String returnData) {

		// Malformed JSON or a wrong value type is printed and swallowed, leaving restate at 0 and
		// redes at null unless they were already set.
		try {
			JSONObject obj = new JSONObject(returnData);
			if (obj.has("restate")) {
				this.setRestate(obj.getInt("restate"));
			}
			if (obj.has("redes")) {
				this.setRedes(obj.getString("redes"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRestate() {
		return restate;
	}

	public void setRestate(int restate) {
		this.restate = restate;
	}

	public String getRedes() {
		return redes;
	}

	public void setRedes(String redes) {
		this.redes = redes;
	}

}
