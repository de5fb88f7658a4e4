/*
 * Sends an experience review for an order as a multipart request to the upload_comment.php API,
 * with optional text and any number of photos. Unlike the other requests here, it builds on
 * CarApiRequest.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 提交体验评价请求对象
 */
public class CommentUploadRequest extends CarApiRequest {
    private List<String> photoPaths;
    private String orderId;
    private String content;

    public CommentUploadRequest(String orderId, List<String> photoPaths, String content) {
        super("/api/upload_comment.php");
        this.photoPaths = photoPaths;
        this.orderId = orderId;
        this.content = content;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        
        if(!TextUtils.isEmpty(this.orderId)){
            params.put("order_id", this.orderId);
        }
        // Photo parts are named file1, file2 and so on by list position, so empty paths leave
        // gaps: ["a", "", "c"] sends file1 and file3. A missing file is printed and its part is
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
        if(!TextUtils.isEmpty(this.content)){
            params.put("content", this.content);
        }
        
        
        // action is always "upload", whatever else was added.
        params.put("action", "upload");
        return params;
    }
}
