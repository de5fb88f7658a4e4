/*
 * Builds a vertical dialog of title, image, text and close button in code, then fills it from a
 * DialogBuilder. createContentView creates the views during the base constructor. Only afterwards
 * does the InfoDialog constructor copy the builder's title, text and image address into them, so
 * the two steps must keep that order. The image is fetched by Picasso into the ImageView, and the
 * close button only dismisses.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows a title, the image loaded from the builder's address, a text and a close button. Empty
 * parts are hidden.
 */
public class InfoDialog extends BaseDialog {
    // Assigned in createContentView, which runs inside the base constructor: no initializers.
    private TextView titleText;
    private ImageView image;
    private TextView contentText;

    InfoDialog(DialogBuilder builder) {
        super(builder.context);
        // Null or empty text hides the view rather than leaving an empty line.
        show(titleText, builder.title);
        show(contentText, builder.content);
        // No address removes the image view entirely, so no space is kept for it.
        if (TextUtils.isEmpty(builder.url)) {
            image.setVisibility(View.GONE);
        } else {
            // Picasso sets the bitmap when loading finishes, so the dialog can first appear
            // without the image.
            Picasso.with(getContext()).load(builder.url).into(image);
        }
    }

    private static void show(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        // 16 dp converted to pixels: on a density-2 screen pad is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        image = new ImageView(context);
        // Keeps the image's aspect ratio when its width is stretched to the dialog width.
        image.setAdjustViewBounds(true);
        contentText = new TextView(context);
        // Half the padding above and below separates the text from the image and the button.
        contentText.setPadding(0, pad / 2, 0, pad / 2);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(titleText, wide);
        // Copies of wide, so each child holds its own params object.
        root.addView(image, new LinearLayout.LayoutParams(wide));
        root.addView(contentText, new LinearLayout.LayoutParams(wide));
        root.addView(close, new LinearLayout.LayoutParams(wide));
        return root;
    }
}
