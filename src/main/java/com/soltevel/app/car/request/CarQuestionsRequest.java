/*
 * Loads the list of vehicle problem questions, each with its selectable options, into
 * CategoryGroup objects. The request adds nothing to the superclass parameters. createResult
 * passes the response to parseQuestions, whose CarQuestionsResult maps each question to a group
 * and each option to a CategoryItem in that group's items.
 */
package com.soltevel.app.car.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.CategoryGroup;

/**
 * 车辆问题接口
 */
public class CarQuestionsRequest extends CarApiRequest {

    public CarQuestionsRequest() {
        super("/api/car_questions.php");
    }

    @Override
    protected RequestParams buildClientParams() {
        return super.buildClientParams();
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseQuestions(json);
    }

    protected CarQuestionsResult parseQuestions(JSONObject json) throws JSONException {
        return new CarQuestionsResult(json);
    }

    public class CarQuestionsResult extends ResponseResult {
        /**
         * questions is never null and is empty when data is missing or not an array.
         */
        public final List<CategoryGroup> questions = new ArrayList<CategoryGroup>();

        public CarQuestionsResult(JSONObject json) throws JSONException {
            super(json);
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    // A group is created for every index, but only groups built from an object
                    // element reach questions; a null or non-object entry leaves the new group
                    // unused.
                    CategoryGroup category = new CategoryGroup();
                    if (obj != null) {
                        category.groupId = obj.optString("question_id");
                        category.groupName = obj.optString("question");
                        // items is set to an empty list before options are read, so a question
                        // with no options array still has a non-null, empty items list.
                        category.items = new ArrayList<CategoryGroup.CategoryItem>();
                        JSONArray array = obj.optJSONArray("options");
                        if (array != null) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject optionObj = array.optJSONObject(j);
                                if (optionObj != null) {
                                    // CategoryItem is an inner class, so it needs an enclosing
                                    // CategoryGroup. A new one is made for that purpose here
                                    // rather than using category, and the item is then stored in
                                    // category.items.
                                    CategoryGroup.CategoryItem item = new CategoryGroup().new CategoryItem();
                                    item.itemId = optionObj.optString("option_id");
                                    item.itemName = optionObj.optString("option");
                                    category.items.add(item);
                                }
                            }
                        }
                        questions.add(category);
                    }
                }
            }
        }
    }
}
