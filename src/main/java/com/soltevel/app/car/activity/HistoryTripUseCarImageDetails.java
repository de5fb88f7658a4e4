/*
 * Shows the before and after car photos for one order as list rows. onCreate reads the order id,
 * builds the list, then loadCarImages sends a CarCameraRequest. On a zero status the callback
 * merges the before and after URL lists into one comma-joined string per row and replaces
 * imageItems, which ImageAdapter reads on every call. getView splits each string back into its
 * fields, loads the URLs through the shared ImageLoader and opens UseCarBigImageActivity when a
 * photo is tapped. countValidItems fixes the row count, and getBeforePrompt and getAfterPrompt
 * pick caption text from that count.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.CarCameraRequest;
import com.soltevel.app.car.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryTripUseCarImageDetails extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ImageAdapter adapter;
    private String orderId;
    /**
     * Starts as an empty ArrayList so getCount returns 0 before the response arrives. The callback
     * replaces it rather than mutating it. It is cast to ArrayList when passed to the large-image
     * screen, so it must stay an ArrayList.
     */
    private List<String> imageItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one createIntent writes. A missing extra gives null, which
        // loadCarImages reports as an invalid order number.
        orderId = getIntent().getStringExtra("intent_extra_ddid");
        // initViews must run first because the response callback notifies the adapter it creates.
        initViews();
        loadCarImages(orderId);
    }

    private void initViews() {
        setContentView(R.layout.activity_history_trip_use_car_image_detail);
        initTitleBar();
        listView = (ListView) findViewById(R.id.rlv);
        adapter = new ImageAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.trip_manage_use_car_imag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_bar_left:
                finish();
                break;
        }
    }

    /**
     * A null or empty id shows a toast and sends nothing. Otherwise the callback is attached
     * through ApiResponseHandler before HttpManager.execute sends the request.
     */
    private void loadCarImages(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showLongText("订单编号无效", this);
        } else {
            CarCameraRequest request = new CarCameraRequest(orderId);
            new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // Results that arrive after finish() are dropped, so a closing screen gets no
                    // toast and no list update.
                    if (!isFinishing()) {
                        if (result.status == 0) {
                            CarCameraRequest.CarCameraResponse response = (CarCameraRequest.CarCameraResponse) result;
                            // Reassigning the field and then notifying is enough, because the
                            // adapter reads imageItems directly instead of keeping its own copy.
                            imageItems = mergeImages(response.beforePics, response.afterPics);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(HistoryTripUseCarImageDetails.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    // 每项格式：用车前图片,用车前提示,用车后图片,用车后提示
    private List<String> mergeImages(List<String> beforePics, List<String> afterPics) {
        List<String> allImages = new ArrayList<>();

        // The row count reaches the last non-empty URL on either side, so every filled position
        // looked up below is covered. For example, a before list with 6 entries (the first 2
        // blank) and 3 filled after entries gives 6 rows.
        int maxSize = countValidItems(beforePics, afterPics);
        String beforeUrl = "";
        String beforePrompt = "";
        String afterUrl = "";
        String afterPrompt = "";
        // Positions past the end of either list become empty URLs, so one side can be shorter than
        // maxSize.
        for (int i = 0; i < maxSize; i++) {
            beforeUrl = (i >= beforePics.size()) ? "" : beforePics.get(i);
            beforePrompt = getBeforePrompt(maxSize, i);
            afterUrl = (i >= afterPics.size()) ? "" : afterPics.get(i);
            afterPrompt = getAfterPrompt(maxSize, i);

            // getView splits on commas, so no field may contain one. afterPrompt is never empty, which
            // keeps split from dropping trailing empty fields, so item[2] always exists.
            allImages.add(beforeUrl + "," + beforePrompt + "," + afterUrl + "," + afterPrompt);
            Log.d("Dev", "merge() called with: " + " item = [" + allImages.get(i) + "]");
        }
        return allImages;
    }

    /**
     * Chooses the caption by row count: 6 rows index use_car_before_camera_prompt, 2 rows index
     * usecar_camera_prompt_sample, and any other count gets one fixed text. The before suffix is
     * appended each time; for example, maxSize 2 and index 1 gives the second sample entry plus
     * that suffix. The chosen array needs at least maxSize entries.
     */
    public String getBeforePrompt(int maxSize, int index) {
        if (maxSize == 6) {
            return getResources().getStringArray(R.array.use_car_before_camera_prompt)[index] + "-用车前";
        } else {
            if (maxSize == 2) {
                return getResources().getStringArray(R.array.usecar_camera_prompt_sample)[index] + "-用车前";
            } else
                return "用车拍照-用车前";
        }
    }

    /**
     * Mirrors getBeforePrompt with the same arrays and index, but appends the after suffix
     * instead.
     */
    public String getAfterPrompt(int maxSize, int index) {
        if (maxSize == 6) {
            return getResources().getStringArray(R.array.use_car_before_camera_prompt)[index] + "-用车后";
        } else {
            if (maxSize == 2) {
                return getResources().getStringArray(R.array.usecar_camera_prompt_sample)[index] + "-用车后";
            } else
                return "用车拍照-用车后";
        }
    }

    /**
     * Returns one past the last non-null, non-empty entry on either side, so blank entries before
     * a filled one still count. Both lists must be non-null.
     */
    private int countValidItems(List<String> beforePics, List<String> afterPics) {
        int beforePicCount = 0;
        int afterPicCount = 0;
        // Each non-empty entry moves the count to its position plus one, so the last filled entry
        // wins. For example, before ["", "a", ""] gives 2, after ["x"] gives 1, and the result is
        // 2.
        for (int i = 0; i < beforePics.size(); i++) {
            beforePicCount = (TextUtils.isEmpty(beforePics.get(i))) ? beforePicCount : (i + 1);
        }
        for (int i = 0; i < afterPics.size(); i++) {
            afterPicCount = (TextUtils.isEmpty(afterPics.get(i))) ? afterPicCount : (i + 1);
        }
        return Math.max(beforePicCount, afterPicCount);
    }

    private class ImageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final DisplayImageOptions displayOptions;

        public ImageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);

            // NONE shows images without subsampling. RGB_565 uses 2 bytes per pixel instead of
            // ARGB_8888's 4. Memory and disk caching let rows that scroll back into view reload
            // without another download.
            ImageScaleType scaleType = ImageScaleType.NONE;
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.use_car_image_loading_icon)
                    .showImageOnFail(R.drawable.use_car_image_load_fail)
                    .imageScaleType(scaleType)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated and bind stores its holder as the row's tag. Recycled rows
            // reuse that holder through getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_history_trip_use_car_image_item, parent, false);
                ViewHolder.bind(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Fields are [0] before URL, [1] before prompt, [2] after URL and [3] after prompt.
            String[] item = imageItems.get(position).split(",");
            Arrays.toString(item);
            Log.d("Dev", "getView() called with: " + "position = [" + position + "], " +
                    "convertView = [" + item.length + "]");
            //before
            if (TextUtils.isEmpty(item[0])) {
                // An empty before URL loads a fixed drawable URI without displayOptions. It also
                // clears the click listener, so a recycled row does not keep the previous row's
                // listener.
                ImageLoader.getInstance().displayImage("drawable://2130838274", holder.beforeImage);
                holder.beforeImage.setOnClickListener(null);
            } else {
                //图片地址存入tag，点击时传给大图界面
                holder.beforeImage.setTag(item[0]);
                // The URL tag sits on the ImageView itself, while the ViewHolder tag sits on
                // convertView, so the two do not clash.
                ImageLoader.getInstance().displayImage(item[0], holder.beforeImage, displayOptions);
                // A tap passes the whole list of merged row strings together with the tapped URL,
                // read back from the view's tag.
                holder.beforeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = UseCarBigImageActivity.createIntent(HistoryTripUseCarImageDetails.this,
                                (ArrayList<String>) imageItems, (String) v.getTag());
                        startActivity(intent);
                    }
                });
            }

            //after
            if (TextUtils.isEmpty(item[2])) {
                // Same handling for the after column, using item[2].
                ImageLoader.getInstance().displayImage("drawable://2130838274", holder.afterImage);
                holder.afterImage.setOnClickListener(null);
            } else {
                //图片地址存入tag，点击时传给大图界面
                holder.afterImage.setTag(item[2]);
                ImageLoader.getInstance().displayImage(item[2], holder.afterImage, displayOptions);
                holder.afterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = UseCarBigImageActivity.createIntent(HistoryTripUseCarImageDetails.this,
                                (ArrayList<String>) imageItems, (String) v.getTag());
                        startActivity(intent);
                    }
                });
            }

            //text
            if (getCount() > 2) {//多于2张
                // The caption array is indexed by row position, so it needs at least getCount()
                // entries. This choice keys on getCount() > 2, while the prompts in mergeImages
                // key on exactly 6 or 2 rows.
                holder.indexText.setText(getResources().getStringArray(R.array.use_car_before_camera_prompt)[position]);
            } else {//2张及以下
                holder.indexText.setText(getResources().getStringArray(R.array.usecar_camera_prompt_sample)[position]);
            }

            return convertView;
        }
    }

    /**
     * bind stores the holder as the row view's tag, and getView reads it back for recycled rows.
     */
    private static class ViewHolder {
        TextView indexText;
        ImageView beforeImage;
        ImageView afterImage;

        public static ViewHolder bind(View view) {
            ViewHolder holder = new ViewHolder();
            holder.indexText = (TextView) view.findViewById(R.id.tv_index);
            holder.beforeImage = (ImageView) view.findViewById(R.id.iv_before);
            holder.afterImage = (ImageView) view.findViewById(R.id.iv_after);
            view.setTag(holder);
            return holder;
        }
    }

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, HistoryTripUseCarImageDetails.class);
        // The key must match the one onCreate reads.
        intent.putExtra("intent_extra_ddid", orderId);
        return intent;
    }
}
