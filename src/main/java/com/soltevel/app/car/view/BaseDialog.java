/*
 * Base for the app's dialogs. The constructor applies the BaseDialog style, gets the display and
 * inflater, and then installs the subclass's createContentView as content. show and showSized size
 * the window as a share of the display after showing it.
 */
package com.soltevel.app.car.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.soltevel.app.car.R;

public abstract class BaseDialog extends Dialog {

	protected LayoutInflater layoutInflater;
	private WindowManager windowManager;
	private Display display;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		layoutInflater = LayoutInflater.from(context);
		// Runs the subclass override before the subclass constructor body. The override can use
		// layoutInflater, but not fields the subclass sets in its constructor.
		setContentView(createContentView());
	}

	@Override
	public void show() {
		showSized(0f, 0.75f);
	}

	/**
	 * The width is the display width times widthScale; for example, 1080 × 0.75 = 810. A
	 * heightScale of 0 leaves the height unchanged.
	 */
	public void showSized(float heightScale, float widthScale) {
		super.show();
		android.view.WindowManager.LayoutParams attributes = getWindow()
				.getAttributes();
		attributes.width = (int) (display.getWidth() * widthScale);
		if (heightScale != 0f) {
			attributes.height = (int) (display.getHeight() * heightScale);
		}
		getWindow().setAttributes(attributes);
	}

	protected abstract View createContentView();

}
