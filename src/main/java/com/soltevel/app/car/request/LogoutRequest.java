/*
 * Sends the token to /login/logout.html. When the reply's status is 0, it calls exitChat on the
 * CustomerServiceManager instance while the reply is parsed.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.manager.CustomerServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends CarBaseRequest {
	private String token;

	@Override
	protected ResponseResult createResult(JSONObject obj) throws JSONException {
		return createResponse(obj);
	}

	public LogoutRequest(String token) {
		super("/login/logout.html");
		this.token = token;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params =  super.buildClientParams();
		// Only null is skipped; an empty token is still sent.
		if(token!=null) {
			params.add("token", token);
		}
		return params;
	}

	protected LogoutResponse createResponse(JSONObject obj) throws JSONException {
		return new LogoutResponse(obj);
	}

	public class LogoutResponse extends ResponseResult {
		public LogoutResponse(JSONObject obj) throws JSONException {
			super(obj);
			// status is read after super(obj) has run. Any status other than 0 leaves the chat
			// session alone.
			if (status == 0) {
				CustomerServiceManager.getInstance().exitChat();
            }
		}
	}
}
