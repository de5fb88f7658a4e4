/*
 * Adds an optional second file, under the name file2, to HeadImageUploadRequest's upload, which is
 * built first by super.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads a photo as HeadImageUploadRequest does, with an optional second one (file2).
 */
public class HeadUploadRequest extends HeadImageUploadRequest {
    private final String secondPath;

    public HeadUploadRequest(String uid, String key, String path, String secondPath) {
        super(uid, key, path);
        this.secondPath = secondPath;
    }

    @Override
    public RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // A null or empty secondPath skips the second file. A path that can't be opened raises
        // FileNotFoundException, which is caught here, so the request still goes with the first
        // photo only.
        if (!TextUtils.isEmpty(secondPath)) {
            try {
                params.put("file2", new File(secondPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
