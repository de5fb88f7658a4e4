/*
 * Uploads the user's head image as a single multipart file part, along with uid and key.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 上传用户的头像
 */
public class HeadImageUploadRequest extends CarBaseRequest{

    private String uid;
    private String key;
    private String headImagePath;

    public HeadImageUploadRequest(String uid, String key,String headImagePath) {
        super("/upload/head-image.html");
        this.uid = uid;
        this.key = key;
        this.headImagePath = headImagePath;
    }

    @Override
    public RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();

        params.put("uid", this.uid);
        params.put("key", this.key);

        try {
            // If the file is missing, the exception is printed and the parameters come back with
            // only uid and key beside the base ones.
            params.put("file", new File(this.headImagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }
}
