/*
 * Shows an app-update dialog for the version info passed in the launching intent, and drives its
 * download through DownloadService. onCreate reads that info into the views. On Wi-Fi, onResume
 * starts the download by itself; otherwise a tap on OK does. Either way the service binding
 * reaches startDownload, whose callbacks update the progress bar on the UI thread and close the
 * dialog when the download ends. The static flags isVisible, DownloadService.isStarted and
 * DownloadService.isBound are shared with other code. If a local file in the channel directory
 * matches the expected MD5, the automatic download is skipped and the OK label changes.
 */
package com.soltevel.app.car.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.request.VersionCheckRequest;
import com.soltevel.app.car.service.DownloadService;
import com.soltevel.app.car.utils.ToastUtils;
import com.soltevel.app.car.view.NumberProgressBar;

import java.io.File;

public class UpdateAppDialogActivity extends FragmentActivity implements View.OnClickListener {
    private TextView updateInfoView;
    private TextView titleView;
    private Button okButton;
    private NumberProgressBar progressBar;

    private ImageView closeButton;
    private LinearLayout closeLayout;

    private VersionCheckRequest.VersionInfo updateInfo;

    /**
     * The binder must be a DownloadService.DownloadBinder, because it is cast without a check;
     * connecting is what starts the download.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            startDownload((DownloadService.DownloadBinder) iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Static, so other classes can tell whether the dialog is on screen: it is set in onCreate and
     * cleared in onDestroy.
     */
    public static boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        setContentView(R.layout.update_dialog);

        initViews();
        bindListeners();
        bindUpdateInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An automatic start needs three things: Wi-Fi, no matching local channel package, and no
        // download already running. isBound is set true here and false in startUpdate, which
        // records whether the binding came from this automatic path or from the user.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) {
            if (updateInfo != null
                    && !hasChannelPackage(updateInfo.apkMd5)
                    && !DownloadService.isStarted) {
                DownloadService.isBound = true;
                DownloadService.bindDownloadService(getApplicationContext(), serviceConnection);
            }
        }
    }

    private void initViews() {
        updateInfoView = (TextView) findViewById(R.id.tv_update_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        okButton = (Button) findViewById(R.id.btn_ok);
        progressBar = (NumberProgressBar)findViewById(R.id.npb);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);

        setupLayout();
    }

    private void setupLayout() {
        // Integer division runs before the multiply. A 1080x1920 screen gives 1080/5*4 = 864 wide
        // and 1920/9*5 = 213*5 = 1065 high.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth()/5*4, ScreenUtils.getScreenHeight()/9*5);
        findViewById(R.id.ll_top).setLayoutParams(mParams);
        // A maximum of 100 matches onProgress, which casts the float progress to int, so 42.9
        // shows as 42.
        progressBar.setMax(100);
    }

    private void bindUpdateInfo() {
        // The extra key must match, letter for letter, the key the launching code used, or
        // updateInfo stays null and the dialog shows no text.
        updateInfo = (VersionCheckRequest.VersionInfo) getIntent().getSerializableExtra("upate_info");

        if(updateInfo != null) {
            String info = updateInfo.versionDesc;
            // When apkSize is zero or negative, only the description is shown. For example,
            // 5242880 bytes / 1048576 = "5.00 MB", which is put in front of the description.
            if (updateInfo.apkSize > 0) {
                // 1048576 bytes per MB
                String s = String.format("%.2f MB", ConvertUtils.byte2MemorySize(updateInfo.apkSize, 1048576));
                info = "新版本大小：" + s + "\n\n" + updateInfo.versionDesc;
            }

            titleView.setText(String.format("(%s)", updateInfo.versionName));
            updateInfoView.setText(info);

            // INVISIBLE hides the close control but keeps its space in the layout. Back still
            // works, and onBackPressed then exits the app.
            if(updateInfo.forceUpdate == 1) {
                closeLayout.setVisibility(View.INVISIBLE);
            }

            if (hasChannelPackage(updateInfo.apkMd5)) {
                okButton.setText("免流量升级");
            }
        }
    }

    /**
     * Returns true only if a file in the channel directory has an MD5 equal to apkMd5, ignoring
     * letter case. It returns false when the directory is missing or empty, or when apkMd5 is null
     * or empty. Each file is hashed in full until a match is found.
     */
    private boolean hasChannelPackage(String apkMd5) {
        File channelPath = new File(Environment.getExternalStorageDirectory(), "YiDu/Car/channelpk");
        if (channelPath.exists()
                && !TextUtils.isEmpty(apkMd5)
                && channelPath.listFiles() != null
                && ((channelPath.listFiles() == null) || (channelPath.listFiles().length != 0))) {
            File[] channelFiles = channelPath.listFiles();
            for (File file : channelFiles) {
                String md5OfFile = FileUtils.getFileMD5ToString(file);
                if (apkMd5.equalsIgnoreCase(md5OfFile)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close icon takes the same path as the back key, so the forced-update exit also
        // applies to it.
        if (id == R.id.btn_ok) {
            startUpdate();

        } else if (id == R.id.iv_close) {
            onBackPressed();
        }
    }

    private void startUpdate() {
        DownloadService.isBound = false;
        // Hiding OK prevents repeated taps. The progress-bar and isStarted checks stop a second
        // bind when onResume has already started a download.
        okButton.setVisibility(View.GONE);
        if(progressBar.getVisibility() != View.VISIBLE
                && !DownloadService.isStarted) {
            DownloadService.bindDownloadService(getApplicationContext(), serviceConnection);
        }
    }

    private void startDownload(DownloadService.DownloadBinder binder) {
        if (updateInfo != null) {
            // The callbacks may arrive off the main thread, so each one posts its view work with
            // runOnUiThread. The isFinishing checks skip views of a dialog that is already
            // closing.
            binder.startDownload(updateInfo, new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }

                @Override
                public void onProgress(final float progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                progressBar.setProgress((int)progress);
                            }
                        }
                    });

                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Finish and error both unbind before closing, even when the activity
                            // is already finishing, so the service connection does not outlive the
                            // dialog.
                            DownloadService.unbindDownloadService(serviceConnection, getApplicationContext());
                            if(!isFinishing()) {
                                finish();
                            }
                        }
                    });

                }

                @Override
                public void onError(final String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadService.unbindDownloadService(serviceConnection, getApplicationContext());
                            ToastUtils.showAppToast(errorMsg);
                            if(!isFinishing()) {
                                finish();
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished this dialog. For a forced update, leaving without updating
        // starts MainActivity with its exit intent.
        if (updateInfo != null && updateInfo.forceUpdate == 1) {
            startActivity(MainActivity.newExitIntent(MainApp.getInstance().getApplicationContext(), true));
        }
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }
}
