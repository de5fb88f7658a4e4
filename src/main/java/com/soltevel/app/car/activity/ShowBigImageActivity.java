/*
 * Shows one image from a URL passed in through newIntent and closes when the image is tapped.
 * Universal Image Loader fetches and displays the image into the view.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

/**
 * 大图
 */
public class ShowBigImageActivity extends BaseActivity{
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bigimage);
        // The key must match the one written by newIntent. Without that extra the URL is null.
        imageUrl = getIntent().getStringExtra("intent_image_url");
        ImageView imageView = (ImageView) findViewById(R.id.iv_big);

        ImageLoader.getInstance().displayImage(imageUrl, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once the activity is already finishing, so finish() is not
                // repeated.
                if (ShowBigImageActivity.this == null || ShowBigImageActivity.this.isFinishing()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * This is the single place the image URL extra is written, which keeps the key in step with
     * onCreate.
     */
    public static Intent newIntent(Context packageContext, String imageUrl) {
        Intent intent = new Intent(packageContext, ShowBigImageActivity.class);
        intent.putExtra("intent_image_url", imageUrl);
        return intent;
    }
}
