/*
 * Lists promotional campaigns as full-width banners, each a third of the screen width tall, and
 * opens each one's h5 page with share data when tapped. onCreate binds the list and attaches an
 * empty view, then calls initList, which installs the adapter and click handler before requesting
 * the data. The response replaces the campaigns field outright; the adapter reads that field on
 * every call, so notifyDataSetChanged is enough to show the new items. No request is made while
 * AppManager holds no user, so the list stays empty.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.net.http.ResponseResult.ResultCallback;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.ActivityItem;
import com.soltevel.app.car.request.ActivityListRequest;

import java.util.ArrayList;
import java.util.List;

public class UserCenterCampaignActivity extends BaseActivity implements OnClickListener {
    private ListView campaignList;
    private CampaignAdapter campaignAdapter;
    private List<ActivityItem> campaigns;
    int screenWidth = AppManager.getInstance().getScreenWidth();
    /**
     * Row height is a third of screen width; for example, 720 px wide gives 240 px rows.
     */
    int itemHeight = screenWidth / 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_campaign);
        initTitleBar();
        // Starting with an empty list lets getCount return 0 until the response arrives.
        if (campaigns == null) {
            campaigns = new ArrayList<>();
        }
        campaignList = (ListView) findViewById(R.id.lv_campaign);
        attachEmptyViewToList(campaignList);
        initList();

    }

    private void initTitleBar() {
        View leftButton = findViewById(R.id.ib_title_bar_left);
        leftButton.setOnClickListener(this);
        TextView titleBar = (TextView) findViewById(R.id.tv_title_bar_title);
        titleBar.setText(R.string.campaign_title);
    }

    private void initList() {
        campaignAdapter = new CampaignAdapter();
        campaignList.setAdapter(campaignAdapter);
        campaignList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position indexes directly into campaigns. The constant 3 and the item id are
                // passed as given to WebViewActivityWithShare.
                if (campaigns.size() > 0) {
                    startActivity(WebViewActivityWithShare
                            .newIntent(
                                    UserCenterCampaignActivity.this, campaigns
                                            .get(position).title,
                                    campaigns.get(
                                            position).h5Url, 3,
                                    campaigns.get(position).id));

                }

            }
        });
        loadCampaigns();
    }

    /**
     * On status 0, the returned items replace the list, and the empty view shows when none came
     * back; other statuses show the server message in a long toast. Results that arrive after the
     * activity starts finishing are dropped.
     */
    private void loadCampaigns() {
        if (AppManager.getInstance().getUserInfo() != null) {
            ActivityListRequest request = new ActivityListRequest();
            new ApiResponseHandler(
                    request, new ResultCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    if (!isFinishing()) {
                        hide();
                        if (result.status == 0) {
                            ActivityListRequest.ActivityListResult response = (ActivityListRequest.ActivityListResult) result;
                            // Reassigning the field is enough, because the adapter reads campaigns
                            // through the outer instance on each call.
                            campaigns = response.items;
                            campaignAdapter.notifyDataSetChanged();
                            if (campaigns.size() <= 0) {
                                showEmpty(0, getString(R.string.common_data_null));
                            } else {
                                hideEmptyView();
                            }
                        } else {
                            Toast.makeText(UserCenterCampaignActivity.this, result.message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

            });
            HttpManager.execute(request);
        }

    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCenterCampaignActivity.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {
            finish();
        }

    }

    /**
     * Builds each row in code from campaigns. getItem and getItemId return fixed values, so item
     * clicks rely on position alone.
     */
    class CampaignAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return campaigns.size();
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
            // A fresh row is built on every call and convertView is ignored, so no state from a
            // recycled row carries over.
            RelativeLayout relativeLayout = new RelativeLayout(
                    UserCenterCampaignActivity.this);
            AbsListView.LayoutParams relateParams = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, itemHeight);
            relativeLayout.setLayoutParams(relateParams);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ImageView campaignBg = new ImageView(UserCenterCampaignActivity.this);
            campaignBg.setLayoutParams(imageParams);
            campaignBg.setScaleType(ImageView.ScaleType.FIT_XY);
            // Images show a placeholder while loading or on failure and are cached in memory and
            // on disk.
            ActivityItem item = campaigns.get(position);
            ImageScaleType scaleType = ImageScaleType.NONE;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_info_campaign_default)
                    .showImageOnFail(R.drawable.user_info_campaign_default)
                    .imageScaleType(scaleType).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(item.imageUrl, campaignBg,
                    options);
            relativeLayout.addView(campaignBg);
            if (item.type == 0) {// 类型为0时叠加遮罩层
                ImageView foreGround = new ImageView(UserCenterCampaignActivity.this);
                foreGround.setBackgroundResource(R.drawable.layer);
                // Reuses imageParams from the background image, so the overlay covers the same
                // full row.
                foreGround.setLayoutParams(imageParams);
                foreGround.setScaleType(ImageView.ScaleType.FIT_XY);
                relativeLayout.addView(foreGround);
            }
            return relativeLayout;
        }

    }
}
