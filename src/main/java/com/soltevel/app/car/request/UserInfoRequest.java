/*
 * Takes the id and key from AppManager's stored user instead of from the caller.
 */
package com.soltevel.app.car.request;

import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.entity.ViolationOrder;

/**
 * Loads the logged-in user's profile as CustomerInfoRequest does, with the stored user's id and
 * key.
 */
public class UserInfoRequest extends CustomerInfoRequest {

    public UserInfoRequest() {
        // Java allows only this(...) as the first statement, so the user is read once here and
        // both fields come from the same object.
        this(AppManager.getInstance().getUserInfo());
    }

    private UserInfoRequest(ViolationOrder user) {
        super(user.userId, user.userKey);
    }
}
