/*
 * Submits a code to "/code/use.html" as the "code" parameter without an emptiness check. The reply
 * goes to the inherited createResult.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

public class UseCodeRequest extends CarBaseRequest {
    private String code;

    public UseCodeRequest(String code) {
        super("/code/use.html");
        this.code = code;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams clientParams = super.buildClientParams();
        clientParams.put("code", code);
        return clientParams;
    }
}
