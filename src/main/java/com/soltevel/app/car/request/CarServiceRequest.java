/*
 * Adds nothing to CarBaseRequest; it only gives the service requests their own base type with the
 * same URL, method and uid and key params.
 */
package com.soltevel.app.car.request;

/**
 * Base of the service requests (*.html), sent as CarBaseRequest sends them.
 */
public class CarServiceRequest extends CarBaseRequest {

    public CarServiceRequest(String path) {
        super(path);
    }
}
