package com.soltevel.app.car.entity.event;

import com.baidu.location.BDLocation;

/**
 * Carries a location result together with the request code it answers; the code field is never set
 * by the constructor, so it starts at 0.
 */
public class LocationEvent extends BaseEvent<LocationEvent.LocationEventPayload> {

    public int code;

    public LocationEvent(LocationEventPayload baiduLocation) {
        super(baiduLocation);
    }

    public static class LocationEventPayload {
        public BDLocation bdLocation;
        public int requestCode;

        public LocationEventPayload(BDLocation bdLocation, int requestCode) {
            super();
            this.bdLocation = bdLocation;
            this.requestCode = requestCode;
        }

        @Override
        public String toString() {
            return "YiduLocation{" +
                    "bdLocation=" + bdLocation +
                    ", requestCode=" + requestCode +
                    '}';
        }
    }
}
