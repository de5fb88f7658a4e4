/*
 * Submits user feedback to "/feedbacknew/add-feedback.html" with an email, content, a code and any
 * number of attached images. Each image is sent as its own file part.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class FeedbackAddRequest extends CarBaseRequest {
    private String email;
    private String content;
    private String[] files;
    private String code;

    public FeedbackAddRequest(String email, String content, String code, String... files) {
        super("/feedbacknew/add-feedback.html");
        this.email = email;
        this.content = content;
        this.code = code;
        this.files = files;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("email", email);
        params.put("content", content);
        params.put("code", code);
        for (int i = 0; i < files.length; i++) {
            if (!TextUtils.isEmpty(files[i])) {
                File file = new File(files[i].substring("File://".length(), files[i].length()));
                try {
                    // RequestParams.put with a File throws FileNotFoundException when the file
                    // does not exist. That part is then left out, and the remaining parameters are
                    // still returned.
                    params.put("file" + i, file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
}
