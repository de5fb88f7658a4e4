package com.soltevel.app.car.entity.event;

import com.baidu.location.BDLocation;

/**
 * Carries a location result together with the request code it answers; the errorCode field is
 * never set by the constructor, so it starts at 0.
 */
public class LocationEvent extends BaseEvent<LocationEvent.LocationEventPayload> {

    public int errorCode;

    public LocationEvent(LocationEventPayload payload) {
        super(payload);
    }

    public static class LocationEventPayload {
        public BDLocation location;
        public int requestCode;

        public LocationEventPayload(BDLocation location, int requestCode) {
            super();
            this.location = location;
            this.requestCode = requestCode;
        }

        @Override
        public String toString() {
            return "YiduLocation{" +
                    "location=" + location +
                    ", requestCode=" + requestCode +
                    '}';
        }
    }
}
