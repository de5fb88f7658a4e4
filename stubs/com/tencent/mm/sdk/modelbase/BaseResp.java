/*
 * Stand-in for the old WeChat SDK's BaseResp: WeChat's answer to a request, with its error code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
