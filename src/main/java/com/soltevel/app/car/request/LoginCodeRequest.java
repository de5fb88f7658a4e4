/*
 * Requests a login verification code for a phone number. buildClientParams adds the phone together
 * with the device's local IP, MAC address and device id. The response stores the returned
 * "randstr" value in a Keyword.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.NetworkUtils2;
import com.base.sdk.util.TelephonyUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.entity.Keyword;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取验证码。
 * 
 */
public class LoginCodeRequest extends CarBaseRequest {
	private String phone;

	public class LoginCodeResponse extends ResponseResult {
		public Keyword captchaInfo;

		public LoginCodeResponse(JSONObject json) throws JSONException {
			super(json);
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				// captchaInfo stays null when the reply has no "data" object.
				captchaInfo = new Keyword();
				captchaInfo.keyword = data.optString("randstr");
			}
		}
	}

	public LoginCodeRequest(String phone) {
		super("/login/code.html");
		this.phone = phone;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params = super.buildClientParams();
		// With a null phone none of the four fields are added, so only the base parameters are
		// sent. The device details go out only together with a phone.
		if (phone != null) {
			params.put("phone", this.phone);
			params.put("ip", NetworkUtils2.getLocalIpAddress());
			params.put("mac", DeviceUtils.getMacAddress());
			params.put("imei", TelephonyUtils.getDeviceId(MainApp.getInstance()));
		}
		return params;
	}

	protected LoginCodeResponse createResponse(JSONObject json) throws JSONException {
		return new LoginCodeResponse(json);
	}

	@Override
	protected ResponseResult createResult(JSONObject json) throws JSONException {
		return createResponse(json);
	}

}
