/*
 * Shows a single-button dialog with a large image, an optional title, optional HTML prompt text
 * and an optional tappable checkbox row. The nested Builder gathers the settings, and create()
 * hands itself to the constructor, which fills views already bound and sized by createContentView.
 * Image sources are applied in order: a URL through Universal Image Loader, the same URL through
 * Picasso when it is non-empty, then a drawable resource when one is set. The button dismisses
 * through the Builder's dialog field, which only create() sets.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;

public class SingleButtonDialogHasImage extends BaseDialog{
    private View root;
    private Button button;
    private TextView title, promptText;
    private ImageView image;
    private CheckBox promptCheckBox;
    private LinearLayout promptLayout;

    public SingleButtonDialogHasImage(final Builder builder) {
        super(builder.context);
        if (!TextUtils.isEmpty(builder.message)) {
            title.setText(builder.message);
        } else {
            title.setVisibility(View.GONE);
        }
        // Without setButton the button keeps its layout text and gets no click handler. The
        // listener, when present, runs before dismissal.
        if (builder.hasButton) {
            button.setText(builder.buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.buttonListener != null) {
                        builder.buttonListener.onClick();
                    }
                    builder.dialog.dismiss();
                }
            });
        }

        // The Universal Image Loader call runs even when the URL is null or empty, while Picasso
        // is used only for a non-empty URL.
        ImageLoader.getInstance().displayImage(builder.imageUrl, image);
        if (!TextUtils.isEmpty(builder.imageUrl) && this.getContext() != null) {
            Picasso.with(this.getContext()).load(builder.imageUrl).into(image);
        }

        // The resource is set synchronously after both loads have been requested. Zero, the
        // default, means no resource.
        if (builder.imageRes > 0) {
            image.setImageResource(builder.imageRes);
        }

        // The row toggles the box itself and then reports the new state. checkListener is called
        // without a null check, so setCheckListener must receive a non-null listener.
        if (builder.hasCheck) {
            promptLayout.setVisibility(View.VISIBLE);
            promptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptCheckBox.setChecked(!promptCheckBox.isChecked());
                    if(promptCheckBox.isChecked()){
                        builder.checkListener.onChecked();
                    }else{
                        builder.checkListener.onUnchecked();
                    }
                }
            });
        }else{
            promptLayout.setVisibility(View.GONE);
        }

        // With no prompt, the image's grandparent layout params are switched to wrap content and
        // assigned to the prompt text's grandparent, and the prompt text is hidden. With a prompt,
        // the string is parsed as HTML.
        if(TextUtils.isEmpty(builder.promptHtml)){
            ViewGroup.LayoutParams vgParam=((View)image.getParent().getParent()).getLayoutParams();
            vgParam.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            vgParam.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            ((View)promptText.getParent().getParent()).setLayoutParams(vgParam);
            promptText.getParent().requestLayout();
            promptText.setVisibility(View.GONE);
        }else{
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(Html.fromHtml(builder.promptHtml));
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence message;
        private CharSequence buttonText;
        private OnButtonClickListener buttonListener;
        private OnCheckChangeListener checkListener;

        private boolean hasButton = false;
        private boolean hasCheck = false;
        private String promptHtml;
        private String imageUrl;
        private int imageRes;
        private SingleButtonDialogHasImage dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Strings come from the application context held by MainApp rather than from the Builder's
         * context.
         */
        private String resolveString(int resourceId) {
            return MainApp.getInstance().getApplicationContext().getResources().getString(resourceId);
        }

        /**
         * An image resource and an image URL can both be set; the resource is applied last in the
         * constructor.
         */
        public Builder setImageResource(int resId){
            this.imageRes=resId;
            return this;
        }

        public Builder setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setButton(int textId, OnButtonClickListener listener) {
            this.buttonText = resolveString(textId);
            this.buttonListener = listener;
            this.hasButton = true;
            return this;
        }

        public Builder setCheckListener(OnCheckChangeListener listener) {
            this.checkListener = listener;
            this.hasCheck = true;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = resolveString(messageId);
            return this;
        }
        /**
         * The prompt is kept as raw HTML and parsed only when the dialog is built.
         */
        public Builder setPrompt(String promptHtml) {
            this.promptHtml = promptHtml;
            return this;
        }

        public SingleButtonDialogHasImage create() {
            dialog = new SingleButtonDialogHasImage(this);
            return dialog;
        }
    }

    @Override
    protected View createContentView() {
        root = layoutInflater.inflate(R.layout.common_dialog_single_button_has_image, null);
        title = (TextView) root.findViewById(R.id.tv_title);
        button = (Button) root.findViewById(R.id.btn_right);
        image = (ImageView) root.findViewById(R.id.iv_content);
        /*动态设置图片的宽高，宽为屏幕宽度的0.64，宽高比为460/351*/
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        // The cast requires the image's parent in common_dialog_single_button_has_image to be a
        // LinearLayout. Width is 0.64 of the screen width, and height keeps a 460:351
        // width-to-height ratio. On a 1080-pixel screen that gives 691.2, truncated to 691 wide,
        // and 691.2 × 351 / 460 ≈ 527.4, truncated to 527 high.
        params.width = (int) (AppManager.getInstance().getScreenWidth() * 0.64);
        params.height = (int) (AppManager.getInstance().getScreenWidth() * 0.64 * 351 / 460);
        image.setLayoutParams(params);
        promptLayout=(LinearLayout) root.findViewById(R.id.ll_donot_prompt);
        promptCheckBox=(CheckBox) root.findViewById(R.id.cb_isprompted);
        promptText=(TextView) root.findViewById(R.id.tv_prompt_msg);
        return root;
    }

    /**
     * After each tap on the prompt row, one of these is called according to the box's state after
     * toggling.
     */
    public interface OnCheckChangeListener{
        void onChecked();
        void onUnchecked();
    }

    public interface OnButtonClickListener{
        void onClick();
    }
}
