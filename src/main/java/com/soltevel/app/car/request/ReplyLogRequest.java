/*
 * Loads feedback entries with their admin replies from "/feedbacknew/reply-log.html", sending only
 * the parameters from super. Each element of the "data" array becomes a FeedbackRecord. It carries
 * the user's side (name, time, content and pictures) and the reply side (status, status name,
 * reply text and reply time). createResult builds ReplyLogResponse directly, with no
 * createResponse hook.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.FeedbackRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取管理员回复列表
 */
public class ReplyLogRequest extends CarServiceRequest {
    public ReplyLogRequest() {
        super("/feedbacknew/reply-log.html");
    }

    @Override
    protected RequestParams buildClientParams() {
        // This override adds nothing and returns the parameters from super unchanged.
        return super.buildClientParams();
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return new ReplyLogResponse(json);
    }

    public class ReplyLogResponse extends ResponseResult {
        /**
         * replies is null, not empty, when "data" is missing or not an array. Callers must
         * null-check it, unlike the lists that other responses here create at declaration.
         */
        public List<FeedbackRecord> replies;

        public ReplyLogResponse(JSONObject json) throws JSONException {
            super(json);
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null) {
                replies = new ArrayList<FeedbackRecord>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    FeedbackRecord reply = new FeedbackRecord();
                    reply.issueLabel = jsonObject.optString("name");
                    reply.issueTime = jsonObject.optString("time");
                    reply.issueDescription = jsonObject.optString("content");
                    JSONArray pics = jsonObject.optJSONArray("pic");
                    if (pics != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        // Every entry is kept, including empty strings, whereas
                        // FeedbackListRequest drops blank picture URLs.
                        for (int j = 0; j < pics.length(); j++) {
                            String pic = pics.optString(j);
                            list.add(pic);
                        }
                        // reply.pictures is assigned only when "pic" is an array. Otherwise it keeps
                        // whatever FeedbackRecord holds by default.
                        reply.pictures = list;
                    }
                    reply.status = jsonObject.optString("status");
                    // "status_name" goes into feedbackWorker, "reply" into feedbackDescription and
                    // "reply_time" into feedbackTime.
                    reply.feedbackWorker = jsonObject.optString("status_name");
                    reply.feedbackDescription = jsonObject.optString("reply");
                    reply.feedbackTime = jsonObject.optString("reply_time");
                    replies.add(reply);
                }
            }
        }
    }
}
