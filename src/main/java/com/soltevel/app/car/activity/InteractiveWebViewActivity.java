/*
 * Shows a web page in a WebView with JavaScript enabled and lets the page trigger native actions
 * through links whose scheme is neither http nor https. onCreate reads the title, url, order id
 * and a need_to_main flag from the intent, sets up the title bar and WebView, then reports the
 * order with code 2. ShareWebViewClient passes those links to handleNativeUrl. It builds a path
 * from the host and path segments and, depending on that path, shares through WeChatUtils, opens
 * coupons or the main page, or shows a share dialog. Parameters come from the URL fragment as
 * JSON. The reply to the report stores promotion info, which the right title-bar button shows in a
 * dialog.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.PromotionInfo;
import com.soltevel.app.car.request.ReportOrderRequest;
import com.soltevel.app.car.utils.WeChatUtils;
import com.soltevel.app.car.view.DialogBuilder;
import com.soltevel.app.car.view.InfoDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 交互网页界面
 * */
public class InteractiveWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;//网页
    /**
     * Shown by ShareWebViewClient when a page starts and hidden when it finishes.
     */
    ProgressBar progressBar;//进度条

    protected String placeholder;

    private String title;//标题

    private String orderId;//订单id
    private String url; //网页url

    /**
     * Stays null until ReportOrderCallback stores it, so until then the rules button does nothing.
     */
    PromotionInfo promotion;//推广信息
    /**
     * Both dialogs are built the first time they are shown and then reused, so later calls keep
     * the first content.
     */
    private InfoDialog promotionDialog;//推广对话框
    private InfoDialog shareDialog;//分享对话框

    /**
     * @方法说明 创建Intent
     * @param redUrl 网页url
     * @param ddid 订单id
     * */
    public static Intent createIntent(Context context, String title, String redUrl, String ddid, boolean needToMain) {
        // need_to_main is not cached. Both back paths read it from getIntent() at the moment they
        // run.
        Intent intent = new Intent(context, InteractiveWebViewActivity.class);
        intent.putExtra("title_content", title);
        intent.putExtra("webView_url", redUrl);
        intent.putExtra("ddid", ddid);
        intent.putExtra("need_to_main", needToMain);
        return intent;
    }

    /**
     * @方法说明：解析h5参数
     * @param url 地址，由host和路径拼出动作，fragment为json参数
     */
    private void handleNativeUrl(String url) {
        // The host and each path segment are joined with "/". For example, host coupon with no
        // segments gives /coupon. Host share with segment weixin gives /share/weixin, which
        // matches no branch and is ignored.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        List<String> path =uri.getPathSegments();
        StringBuilder tempBuilder = new StringBuilder();
        tempBuilder.append("/").append(host);
        for (String s : path) {
            tempBuilder.append("/").append(s);
        }
        String realPath =tempBuilder.toString();
        // Matching ignores case. The JSON parameters come from the fragment, the text after "#".
        // timeline passes type 1 and weixin passes type 0 to shareByJson.
        if ("/timeline".equalsIgnoreCase(realPath)) {//朋友圈
            shareByJson(uri.getFragment(), 1);
        } else if ("/weixin".equalsIgnoreCase(realPath)) {//微信好友
            shareByJson(uri.getFragment(), 0);
        } else if ("/coupon".equalsIgnoreCase(realPath)) {//跳转到卷包页面
            // Coupons open only when a user is logged in; otherwise the link is ignored.
            if (AppManager.getInstance().getUserInfo() != null) {
                Intent couponIntent = CouponActivity.createIntent(this);
                startActivity(couponIntent);
            }
        } else if ("/mainpage".equalsIgnoreCase(realPath)) {
            Intent intent = MainActivity.newFragmentIntent(this, 1);//跳转主页面
            startActivity(intent);
            // Only mainpage also finishes this screen.
            finish();
        } else if ("/gosharetogetcoupon".equalsIgnoreCase(realPath)) {//弹出分享请求卷的对话框
            showShareDialog(uri.getFragment());
        }
    }

    /***
     * @方法说明：分享到微信的好友和朋友圈
     * @param json json参数
     * @param type 指定分享到朋友圈还是好友
     */
    private void shareByJson(String json, int type) {
        // Title, content and url must all be non-empty. A missing key makes optString return an
        // empty string, which fails the check, and malformed JSON is only printed. No share
        // happens in either case.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject shareJson = new JSONObject(json);
                String shareTitle = shareJson.optString("title");
                String shareContent = shareJson.optString("content");
                String shareLink = shareJson.optString("url");
                if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareLink)) {
                    WeChatUtils.shareWebpage(this, "", type, shareLink, shareTitle, shareContent, R.drawable.ic_launcher);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //标题栏
        initTitleBar();

        progressBar = (ProgressBar) this.findViewById(R.id.pbInteractive);
        progressBar.setVisibility(View.GONE);

        webView = (WebView) this.findViewById(R.id.webViewCenter);
        // With caching off, each load goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        // ShareWebViewClient toggles the progress bar and routes links with other schemes.
        webView.setWebViewClient(new ShareWebViewClient(this));

    }

    /**
     * @方法说明：报告订单状态
     * @param askCode 状态标示
     * @param ddid 订单id
     * */
    private void reportOrderStatus(int askCode, String ddid) {
        // Requires user info in AppManager for userId and userKey. The loading view shown here is
        // hidden by ReportOrderCallback.
        ReportOrderRequest request = new ReportOrderRequest(AppManager.getInstance().getUserInfo().userId, AppManager.getInstance().getUserInfo().userKey, askCode, ddid);
        new ApiResponseHandler(request, new ReportOrderCallback(this));
        HttpManager.execute(request);
        showLoading();
    }

    /**
     * @方法说明：显示分享对话框
     * @param json json参数
     * */
    private void showShareDialog(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject shareJson = new JSONObject(json);
                 String shareTitle = shareJson.optString("title");   // 标题
                String shareContent =  shareJson.optString("content");  // 分享语
                String shareLink = shareJson.optString("url");    // 地址

                if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareLink)) {
                    // The dialog keeps the content of the first JSON that passed the checks; later
                    // calls only show it again.
                    if (shareDialog == null) {
                        shareDialog = new DialogBuilder(this).setTitle(shareTitle).setContent(shareContent).setUrl(shareLink).create();
                    }
                    if (!shareDialog.isShowing()) {
                        shareDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @方法说明：标题栏初始化
     * */
    private void initTitleBar() {

        ( (ImageButton) findViewById(R.id.btnBack) ).setImageResource(R.drawable.ic_cancle);

        // The back button gets the cancel icon. The right button shows the share rules text and
        // opens the promotion dialog.
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        ( (TextView) this.findViewById(R.id.tvBarTitle) ).setText(title);

        // 返回按钮
        findViewById(R.id.btnBack).setOnClickListener(this);

        //推广 button
        TextView promotionButton = (TextView) this.findViewById(R.id.btn_right);
        promotionButton.setOnClickListener(this);
        promotionButton.setText(getText(R.string.share_rule));

    }

    /**
     * @方法说明：显示推广信息的对话框
     * */
    private void showPromotionDialog() {
        // Without promotion info, because the report is still pending or failed, the click is
        // ignored.
        if (promotion != null) {
            if (promotionDialog == null) {
                promotionDialog = new DialogBuilder(this).setTitle(promotion.title).setContent(promotion.content).setUrl(promotion.url).create();
            }
            if (!promotionDialog.isShowing()) {
                promotionDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {//返回按钮
            // With need_to_main, closing this screen opens fragment 1 of the main page first.
            if (getIntent().getBooleanExtra("need_to_main", false)) {
                Intent main = MainActivity.newFragmentIntent(this, 1);
                startActivity(main);
            }
            finish();
        } else if (viewId == R.id.btn_right) {//推广活动规则
            showPromotionDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share_interactive);

        //默认的字符串
        placeholder = "";
        //获取标题 和 跳转URL路径
        title = getIntent().getStringExtra("title_content");
        // Title and url must be read before initWebView, whose title bar and loadUrl use them.
        url = getIntent().getStringExtra("webView_url");
        //获取订单号
        orderId = getIntent().getStringExtra("ddid");
        //初始化WebView
        initWebView();
        //报告订单状态
        reportOrderStatus(2, orderId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same main-page jump as the back button. super.onKeyDown still
        // handles the key afterwards, and all other keys go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getBooleanExtra("need_to_main", false)) {
                Intent main = MainActivity.newFragmentIntent(this, 1);
                startActivity(main);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 加载时显示进度条; 非 http(s) 的地址交给 handleNativeUrl */
    private static class ShareWebViewClient extends WebViewClient {
        private final WeakReference<InteractiveWebViewActivity> ref;

        ShareWebViewClient(InteractiveWebViewActivity activity) {
            ref = new WeakReference<InteractiveWebViewActivity>(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            InteractiveWebViewActivity activity = ref.get();
            // Does nothing once the activity has been collected.
            if (activity != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            InteractiveWebViewActivity activity = ref.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            InteractiveWebViewActivity activity = ref.get();
            String scheme = Uri.parse(url).getScheme();
            // Returning false lets the WebView load http and https itself, also after the activity
            // has been collected. Any other scheme, including a URL with no scheme, is consumed
            // here and routed to handleNativeUrl.
            if (activity == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            activity.handleNativeUrl(url);
            return true;
        }
    }

    /** 报告订单状态结果 */
    private static class ReportOrderCallback implements ResponseResult.ResultCallback {
        private final WeakReference<InteractiveWebViewActivity> ref;

        ReportOrderCallback(InteractiveWebViewActivity activity) {
            ref = new WeakReference<InteractiveWebViewActivity>(activity);
        }

        @Override
        public void onResult(ResponseResult result) {
            InteractiveWebViewActivity activity = ref.get();
            // Drops the reply if the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hide();
            // A non-zero status shows the server message and leaves promotion null. Status 0 casts
            // the result to ReportOrderResult and keeps its promotion for the rules button.
            if (result.status != 0) {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            } else {
                activity.promotion = ((ReportOrderRequest.ReportOrderResult) result).promotion;
            }
        }
    }
}
