/*
 * Points a CarServiceRequest at /ar/treasure-hunt.html with no added parameters.
 */
package com.soltevel.app.car.request;

public class TreasureHuntRequest extends CarServiceRequest {

    public TreasureHuntRequest() {
        super("/ar/treasure-hunt.html");
    }
}
