/*
 * Reports a breakdown as a multipart request with an optional description, order id, photos and
 * break_units string. action is always "upload".
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 上传照片操作
 */
public class PhotoUploadRequest extends CarBaseRequest{
    private String content;
    private String orderId;
    private String breakUnits;

    private List<String> photoPaths;

    public PhotoUploadRequest(String content, String orderId, List<String> photoPaths,String breakUnits) {
        super("/break-down/upload.html");

        this.photoPaths = photoPaths;
        this.content = content;
        this.orderId = orderId;
        this.breakUnits = breakUnits;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        if(!TextUtils.isEmpty(this.content)){
            params.put("content", this.content);
        }
        if(!TextUtils.isEmpty(this.orderId)){
            params.put("order_id", this.orderId);
        }
        // Photos become file1, file2 and so on by list position. Empty paths are skipped but keep
        // their number, so ["a", "", "c"] sends file1 and file3. A missing file is printed and
        // left out, and the rest are still attached.
        if (this.photoPaths != null && this.photoPaths.size() > 0) {
            for (int i = 0; i < this.photoPaths.size(); i++) {
                String path = this.photoPaths.get(i);
                if(!TextUtils.isEmpty(path)) {
                    try {
                        int index = i+1;
                        params.put("file"+index, new File(path));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // break_units is sent as a single string and is left out when null or empty.
        if (!TextUtils.isEmpty(this.breakUnits)) {
            params.put("break_units", this.breakUnits);
        }
        params.put("action", "upload");
        return params;
    }
}
