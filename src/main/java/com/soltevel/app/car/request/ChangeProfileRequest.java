/*
 * Posts a name and sex to /customer/change-profile.html, sending each only when it is non-empty. A
 * caller can therefore change one field and pass null or "" for the other.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class ChangeProfileRequest extends CarBaseRequest {

    private String name;
    private String sex;

    @Override
    protected RequestParams buildClientParams() {
        RequestParams requestParams = super.buildClientParams();
        if (!TextUtils.isEmpty(name))
            requestParams.add("name", name);
        if (!TextUtils.isEmpty(sex))
            requestParams.add("sex", sex);
        return requestParams;
    }

    public ChangeProfileRequest(String name, String sex) {
        super("/customer/change-profile.html");
        this.name = name;
        this.sex = sex;
    }
}
