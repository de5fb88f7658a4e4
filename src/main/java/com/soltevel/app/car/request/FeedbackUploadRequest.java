/*
 * Sends user feedback to the feed-back endpoint as a multipart request, with optional text, an
 * optional order id and photos. action is always "upload".
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackUploadRequest extends CarBaseRequest{
    private String content;
    private String orderId;

    private List<String> photoPaths;

    public FeedbackUploadRequest(String content, String orderId, List<String> photoPaths) {
        super("/feed-back/upload.html");

        this.photoPaths = photoPaths;
        this.content = content;
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // content and order_id are left out when null or empty, so no blank value is ever sent for
        // them.
        if(!TextUtils.isEmpty(this.content)){
            params.put("content", this.content);
        }
        if(!TextUtils.isEmpty(this.orderId)){
            params.put("order_id", this.orderId);
        }
        // Photos become file1, file2 and so on by list position. An empty path is skipped but
        // keeps its number: ["", "b"] sends only file2. A missing file is printed and its part is
        // left out.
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
        params.put("action", "upload");
        return params;
    }
}
