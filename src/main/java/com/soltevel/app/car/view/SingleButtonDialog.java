/*
 * Builds a dialog with a title, optional content text and one optional button, all taken from a
 * Builder. The constructor applies the builder's values to the views that createContentView looks
 * up. The button runs the listener and then dismisses the dialog that build() recorded.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltevel.app.car.R;

public class SingleButtonDialog extends BaseDialog {
	private TextView titleText;
	private Button rightButton;
	private View rootView;
	private TextView contentText;

	public interface ButtonClickListener {
		public void onClick();
	}

	public void setContent(String content) {
		// Empty or null content is ignored and leaves the current text and visibility, so this can
		// reveal content hidden by the constructor but never hides it.
		if (!TextUtils.isEmpty(content)) {
			contentText.setText(content);
			contentText.setVisibility(View.VISIBLE);
		}
	}

	public SingleButtonDialog(Builder builder) {
		super(builder.context);
		// titleText, rightButton and contentText are assigned only in createContentView, so this
		// code depends on that method having run during the super call.
		if (!TextUtils.isEmpty(builder.title)) {
			titleText.setText(builder.title);
		}
		// Without setButton or setButtonRes, the button keeps its layout text and gets no click
		// listener.
		if (builder.hasButton) {
			rightButton.setText(builder.buttonText);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (builder.listener != null) {
						builder.listener.onClick();
					}
					// Dismisses the dialog that build() stored in the builder after this
					// constructor returned.
					builder.dialog.dismiss();
				}
			});
		}

		if (!TextUtils.isEmpty(builder.content)) {
			contentText.setText(builder.content);
		} else {
			contentText.setVisibility(View.GONE);
		}

		// Zero, the default, keeps the gravity set in the layout.
		if (builder.gravity > 0) {
			contentText.setGravity(builder.gravity);
		}
	}

	@Override
	protected View createContentView() {
		rootView = layoutInflater.inflate(R.layout.common_dialog_single_button, null);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		rightButton = (Button) rootView.findViewById(R.id.btn_right);
		contentText = (TextView) rootView.findViewById(R.id.tv_content);
		return rootView;
	}

	public static class Builder {
		private CharSequence title;
		private CharSequence buttonText;
		private CharSequence content;

		private boolean hasButton = false;
		private ButtonClickListener listener;

		private final Context context;
		private SingleButtonDialog dialog;
		private int gravity;

		public Builder(Context context) {
			this.context = context;
		}

		private String resolveString(int resId) {
			// Resources.getString throws NotFoundException for an unknown id, so the setters
			// ending in Res fail at once on a bad id.
			return context.getResources().getString(resId);
		}

		public Builder setContent(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/**
		 * Either button setter turns the button on; a null listener still gives a button that just
		 * dismisses the dialog.
		 */
		public Builder setButton(CharSequence buttonText, ButtonClickListener listener) {
			this.buttonText = buttonText;
			this.listener = listener;
			hasButton = true;
			return this;
		}

		public Builder setButtonRes(int resId, ButtonClickListener listener) {
			this.buttonText = resolveString(resId);
			this.listener = listener;
			hasButton = true;
			return this;
		}

		public Builder setTitleRes(int resId) {
			this.title = resolveString(resId);
			return this;
		}

		public Builder setContentRes(int resId) {
			content = resolveString(resId);
			return this;
		}

		public SingleButtonDialog build() {
			dialog = new SingleButtonDialog(this);
			return dialog;
		}
	}
}
