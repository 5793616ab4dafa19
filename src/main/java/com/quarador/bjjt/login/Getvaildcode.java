/*
 * Fetches a verification-code image from the server and reports the outcome to a registered
 * listener. GetcodeFromServer sends the request through LoadDataManager. On success, the returned
 * EntityBean is turned into a JSON string and handed to parasdata, which calls either
 * getimgandimgid or faletogetcode. Request errors also call faletogetcode. The listener must be
 * set before the request is made, because every callback is skipped while it is null.
 */
package com.quarador.bjjt.login;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.util.StringUtils;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class Getvaildcode {
	/**
	 * Passed to callService together with url; neither value is checked for null here.
	 */
	private String getcode;
	private String url;
	public GetvaildcodeInterface mGetvaildcodeInterface;

	public Getvaildcode(String url, String getcode) {
		this.getcode = getcode;
		this.url = url;
	}

	public void GetcodeFromServer() {
		// The request carries no parameter bean, and the reply arrives asynchronously through the
		// callbacks below.
		LoadDataManager.getInstance().callService(null, url, getcode, null,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service,
							Object result) {
						String changetojsonstring = StringUtils
								.Changetojsonstring((EntityBean) result);
						parasdata(changetojsonstring);
					}

					@Override
					public void onFinished(String key, String service) {
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						if (mGetvaildcodeInterface != null) {
							mGetvaildcodeInterface.faletogetcode();
						}
					}
				});
	}

	protected void parasdata(String changetojsonstring) {
		try {
			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String restate = jsonObject.getString("restate");
			// The value is discarded, but getString throws if "redes" is absent, so a reply
			// without it ends in the catch block and reports failure.
			jsonObject.getString("redes");
			String imgsrc = null;
			String imgId = null;
			// Only restate "1" reads data.img and data.imgid. Any other value, such as "0",
			// reports failure without touching data.
			if (restate.equals("1")) {
				JSONObject dataobject = jsonObject.getJSONObject("data");
				imgsrc = dataobject.getString("img");
				imgId = dataobject.getString("imgid");
				if (mGetvaildcodeInterface != null) {
					mGetvaildcodeInterface.getimgandimgid(imgsrc, imgId);
				}
			} else {
				if (mGetvaildcodeInterface != null) {
					mGetvaildcodeInterface.faletogetcode();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mGetvaildcodeInterface != null) {
				mGetvaildcodeInterface.faletogetcode();
			}
		}
	}

	public interface GetvaildcodeInterface {
		void getimgandimgid(String imgsrc, String imgId);

		void faletogetcode();
	}

	public void setmGetvaildcode(
			GetvaildcodeInterface mGetvaildcode) {
		this.mGetvaildcodeInterface = mGetvaildcode;
	}
}
