/*
 * Uploads student verification data to "/student-validate/upload-info.html". It sends the
 * admission time and year when they are non-empty, plus the file at filePath as the "file" part.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class StudentUploadRequest extends CarServiceRequest {

    private String admissionTime;
    private String year;
    private String filePath;

    public StudentUploadRequest(String admissionTime, String year, String filePath) {
        super("/student-validate/upload-info.html");
        this.admissionTime = admissionTime;
        this.year = year;
        this.filePath = filePath;
    }


    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        if (!TextUtils.isEmpty(admissionTime))
            params.put("admission_time", admissionTime);
        if (!TextUtils.isEmpty(year))
            params.put("year", year);
        try {
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }
}
