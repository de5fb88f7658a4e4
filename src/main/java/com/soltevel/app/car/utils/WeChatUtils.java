/*
 * Sends requests to WeChat through its SDK. shareWebpage posts a link card with a PNG thumbnail
 * either to a chat or to the timeline. sendAuthRequest starts a login authorization with the
 * snsapi_userinfo scope and the caller's state. Each call creates and registers its own IWXAPI
 * instance, so no API object is kept between calls.
 */
package com.soltevel.app.car.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatUtils {


    /**
     * Shares a link card. A flag of 1 posts to the Moments timeline and any other value sends it
     * to a chat session. thumbResId is a drawable resource decoded as the thumbnail.
     */
    public static void shareWebpage(Context context, String wchatId, int flag, String webpageUrl,
            String title, String description, int thumbResId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wchatId, true);
        api.registerApp(wchatId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                thumbResId);
        // The decoded thumbnail is recycled once it is encoded to PNG, because only the bytes are
        // sent.
        msg.thumbData = BitmapUtils2.toPngBytes(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Returns the type prefix followed by the current milliseconds, such as "webpage" and then the
     * clock value. A null type gives the milliseconds alone, so repeated calls differ in time.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 执行登陆微信
     */
    public static void sendAuthRequest(Context context, String state) {

        // Unlike shareWebpage, the API is created without an app id, and the id is supplied only
        // through registerApp below.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        //发起登陆授权请求
        api.sendReq(req);
    }

}
