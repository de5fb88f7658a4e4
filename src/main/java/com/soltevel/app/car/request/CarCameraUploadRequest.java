/*
 * Builds a multipart upload of one image file to the car-camera endpoint. The upload carries the
 * action, order id, photo index, car id and time passed to the constructor.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 车况----    请求对象
 */

public class CarCameraUploadRequest extends CarServiceRequest {

    private final String beforeTag = "before";
    private final String afterTag = "after";

    private String action;
    private String orderId;
    private String imagePath;
    private int index;
    private String carId;
    private long time;

    public CarCameraUploadRequest(String action, String orderId, String imagePath,int index,String carId,long time) {
        super("/upload/car-camera.html");
        this.action = action;
        this.orderId = orderId;
        this.imagePath = imagePath;
        this.index = index;
        this.carId = carId;
        this.time = time;
    }



    @Override
    public RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        params.put("action", this.action);
        params.put("order_id", this.orderId);
        params.put("index", index);
        params.put("car_id", this.carId);
        params.put("time", this.time);

        try {
            // If the file does not exist, the exception is printed and the parameters are returned
            // without a file part. All the other fields are still present.
            params.put("file", new File(this.imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }


}
