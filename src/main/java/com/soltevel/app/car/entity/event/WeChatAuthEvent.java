package com.soltevel.app.car.entity.event;

public class WeChatAuthEvent extends BaseEvent<WeChatAuthEvent.WeChatAuthPayload>{

    /**
     * Assigns payload directly instead of calling super(params), which has the same effect.
     */
    public WeChatAuthEvent(WeChatAuthPayload params) {
        this.payload = params;
    }

    public static class WeChatAuthPayload {
        public WeChatAuthPayload(String code, String state) {
            this.code = code;
            this.state = state;
        }

        public String code;
        public String state;
    }



}
