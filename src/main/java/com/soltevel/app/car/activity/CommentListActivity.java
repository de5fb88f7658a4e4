/*
 * Shows a paginated list of comments for the id passed in the "intent_ddid" extra, ten per
 * request, with pull-to-refresh and load-more on a RefreshableListView. A refresh requests offset
 * 0 and replaces the shared comments list, and a load-more requests from the current item count
 * and appends to it. Both go through loadComments, whose callback ends the matching indicator,
 * updates the list and toggles the empty view and side line. CommentAdapter has no data of its
 * own: it reads the activity's comments field on each call, so reassigning that field and calling
 * notifyDataSetChanged is enough to redraw.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Province;
import com.soltevel.app.car.request.CommentListRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评论列表
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size for every request; the load-more offset is the current item count, so after two
     * full pages the next request asks for offset 20.
     */
    private static final int PAGE_SIZE = 10;
    private RefreshableListView listView;
    private CommentAdapter adapter;

    /**
     * Shared by the response callback and the adapter; refresh replaces the reference and
     * load-more appends to whatever list it currently holds.
     */
    private List<Province> comments;
    /**
     * Read once in onCreate and sent with every page request.
     */
    private String ddid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must be read before the first loadComments call, which puts it into the request.
        ddid = intent.getStringExtra("intent_ddid");
        setContentView(R.layout.activity_untreated_illegal);
        // Created before initListView so getCount has a non-null list before any response arrives.
        comments = new ArrayList<>();
        initListView();
        // The first load starts at offset 0; the callback's hide() dismisses the loading state
        // shown next.
        loadComments(false);
        showLoading();
        initTitleBar();
    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.rlv_trip);
        attachEmptyViewToList(listView);
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        // Pull-down refresh reloads from offset 0 and replaces the current rows.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView listView, boolean top) {
                loadComments(false);
                return false;
            }
        });
        // Load-more fetches the page after the rows already shown and appends it.
        listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
            @Override
            public boolean onRefresh(RefreshableListView listView, boolean top) {
                loadComments(true);
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
    }


    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText(R.string.car_evaluation_list_title);
    }

    /**
     * Sends a request only while getUserInfo() is non-null; otherwise it returns without sending
     * anything.
     */
    private void loadComments(final boolean loadMore) {
        if (AppManager.getInstance().getUserInfo() != null) {
            // A refresh always starts at 0; a load-more with 10 rows loaded asks for offset 10 and
            // count 10.
            int offset = loadMore ? comments.size() : 0;
            CommentListRequest request = new CommentListRequest(ddid, offset, PAGE_SIZE);
            ResponseResult.ResultCallback callback = new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    // The response can arrive after the activity started finishing; in that case
                    // the UI is left alone.
                    if (!isFinishing()) {
                        hide();
                        // Ends whichever indicator started this request, before the status check,
                        // so the list leaves its loading state on errors too.
                        if (loadMore) {
                            listView.onMoreComplete();
                        } else {
                            listView.onRefreshComplete();
                        }
                        // Status 0 means success; any other status only shows the server message
                        // and leaves the rows unchanged.
                        if (responseResult.status == 0) {
                            CommentListRequest.CommentListResult result = (CommentListRequest.CommentListResult) responseResult;
                            if (loadMore) {
                                comments.addAll(result.items);
                            } else {
                                // The response's list becomes the backing list, so later load-more
                                // pages are appended into it.
                                comments = result.items;
                            }
                            adapter.notifyDataSetChanged();
                            // Checks the combined list, so a load-more that returns no rows after
                            // earlier pages keeps the rows visible.
                            if (comments.size() == 0) {
                                showEmpty(0, getString(R.string.common_data_null));
                                findViewById(R.id.rl_side_line).setVisibility(View.GONE);
                            } else {
                                hideEmptyView();
                                findViewById(R.id.rl_side_line).setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(CommentListActivity.this,
                                    responseResult.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            // The handler is built with both request and callback and its reference is not kept;
            // execute then sends the request.
            new ApiResponseHandler(request, callback);
            HttpManager.execute(request);
        }
    }

    /**
     * The extra key here must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, String ddid) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("intent_ddid", ddid);
        return intent;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        }
    }


    /**
     * Reads the enclosing activity's comments field on every call rather than holding a copy.
     */
    private class CommentAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public CommentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.size();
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
            // A row is inflated and given its holder tag only once; recycled rows reuse the tag
            // read below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_comment_list_item, null);
                CommentViewHolder.bind(convertView);
            }
            CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
            final Province item = comments.get(position);
            // The code string is parsed as a number and multiplied by 1000 before formatting, so
            // "60" becomes 60000; non-numeric text makes parseLong throw NumberFormatException.
            holder.timeView.setText(FormatUtils.formatDateTime(Long.parseLong(item.code) * 1000));
            List<Province.City> cityList = item.cities;
            StringBuilder builder = new StringBuilder();
            // Emits "cityId:cityName" for each entry whose two fields are both non-empty, with a
            // newline before every entry after index 0, so two valid entries give "a:b\nc:d".
            for (int i = 0; i < cityList.size(); i++) {
                Province.City city = cityList.get(i);
                if (!TextUtils.isEmpty(city.cityId) && !TextUtils.isEmpty(city.cityName)) {
                    if (i > 0) {
                        builder.append("\n");
                    }
                    builder.append(city.cityId + ":" + city.cityName);
                }
            }
            holder.contentView.setText(builder.toString());

            // No scaling, memory and disk caching, and RGB_565 bitmaps; these options are rebuilt
            // on every getView call.
            ImageScaleType config = ImageScaleType.NONE;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(config)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // A recycled row may still show the previous item's images, so all are hidden first.
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
            holder.image4.setVisibility(View.GONE);
            holder.image5.setVisibility(View.GONE);
            // Tag i goes to image slot i+1; only indexes 0 to 4 match a case, so tags beyond the
            // fifth are ignored, and an empty tag leaves its slot hidden.
            for (int i = 0; i < item.tags.size(); i++) {
                if (!TextUtils.isEmpty(item.tags.get(i))) {
                    // copy of the loop index for use in the click listeners
                    final int index = i;
                    switch (i) {
                        case 0:
                            holder.image1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(item.tags.get(i), holder.image1, options);
                            // The listener is set again on each bind, so a recycled row opens this
                            // item's image rather than the previous one's.
                            holder.image1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(CommentListActivity.this, item.tags.get(index)));
                                }
                            });
                            break;
                        case 1:
                            holder.image2.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(item.tags.get(i), holder.image2, options);
                            holder.image2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(CommentListActivity.this, item.tags.get(index)));
                                }
                            });
                            break;
                        case 2:
                            holder.image3.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(item.tags.get(i), holder.image3, options);
                            holder.image3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(CommentListActivity.this, item.tags.get(index)));
                                }
                            });
                            break;
                        case 3:
                            holder.image4.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(item.tags.get(i), holder.image4, options);
                            holder.image4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(CommentListActivity.this, item.tags.get(index)));
                                }
                            });
                            break;
                        case 4:
                            holder.image5.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(item.tags.get(i), holder.image5, options);
                            holder.image5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ShowBigImageActivity.newIntent(CommentListActivity.this, item.tags.get(index)));
                                }
                            });
                            break;
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the seven child views of a row so getView does not repeat the findViewById lookups.
     */
    private static class CommentViewHolder {
        TextView timeView;
        TextView contentView;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;

        /**
         * Looks up all seven views once and stores the holder as the row's tag; getView casts that
         * tag back without checking it.
         */
        public static CommentViewHolder bind(View convertView) {
            CommentViewHolder holder = new CommentViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.image1 = (ImageView) convertView.findViewById(R.id.iv_1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.iv_2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.iv_3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.iv_4);
            holder.image5 = (ImageView) convertView.findViewById(R.id.iv_5);
            convertView.setTag(holder);
            return holder;
        }
    }
}
