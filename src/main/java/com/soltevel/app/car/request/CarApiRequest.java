/*
 * Adds nothing to CarBaseRequest, so the base URL, the method and the uid and key params are the
 * same as for the *.html requests.
 */
package com.soltevel.app.car.request;

/**
 * Base of the /api/*.php requests, sent as CarBaseRequest sends them.
 */
public class CarApiRequest extends CarBaseRequest {

    public CarApiRequest(String path) {
        super(path);
    }
}
