/*
 * Uploads accident-related files for an order as multipart file parameters, together with a type
 * and the upload action. buildClientParams adds each non-empty path as its own fileN entry.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * 上传文件接口
 */
public class UploadFilesRequest extends CarBaseRequest {
    private int type;
    private String orderId;
    private List<String> files;

    public UploadFilesRequest(int type, String orderId, List<String> files) {
        super("/accident/upload.html");
        this.files = files;
        this.type = type; //类型
        this.orderId = orderId;//订单ID
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("type", this.type);
        if (!TextUtils.isEmpty(this.orderId)) params.put("order_id", this.orderId);


        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                if (!TextUtils.isEmpty(file)) {
                    // 参数名从 file1 开始编号
                    int count = i + 1;
                    try {
                        params.put("file" + count, new File(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        params.put("action", "upload");
        return params;
    }
}
