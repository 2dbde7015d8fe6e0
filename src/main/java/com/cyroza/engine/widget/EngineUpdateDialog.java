/*
 * Shows a dialog that moves an engine and virus-database update through an integer state machine.
 * The constructor sizes the window and binds the views and listeners, then calls applyState.
 * applyState reads state, restyles the buttons and labels, and moves state on. setState sets a new
 * step. startUpdate passes this dialog to AVLEngine.Update as the callback, so UpdateStart runs
 * updateRunnable on a new thread and UpdateEnd forwards the result and posts a result code to
 * handler.
 */
package com.cyroza.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCompleteCallback;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.NetworkUtils;
import com.cyroza.engine.util.ScreenUtils;

public class EngineUpdateDialog extends Dialog implements AVLUpdateCallback {

	/**
	 * context must be stored before configureWindow and initViews, because both read this.context
	 * rather than the parameter. Touches outside the dialog cannot close it.
	 */
	public EngineUpdateDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "UpdateDialog"));
		this.context = context;
		setCanceledOnTouchOutside(false);
		configureWindow();
		initViews(context);
		applyState();
	}

	/**
	 * The checks run top to bottom, and a block's new value is seen only by checks below it. So
	 * state 3 shows the version rows and sets 2. The next call starts the update and sets 1, and
	 * the call after that dismisses. State 4 shows a close button and sets 1, which dismisses on
	 * the following call. State 10 only restyles the button as cancel and keeps its value.
	 */
	final void applyState() {

		if (state == 0) {
			cancelButton.setVisibility(View.GONE);
			virusVersionLabel.setVisibility(View.GONE);
			engineVersionLabel.setVisibility(View.GONE);
			virusVersionValue.setVisibility(View.GONE);
			engineVersionValue.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_cancel"));
			updateButton.setTextColor(0xff646a72);
			state = 1;
		}

		if (state == 1)
			dismiss();

		if (state == 2) {
			cancelButton.setVisibility(View.GONE);
			startUpdate();
			state = 1;
		}

		if (state == 3) {

			cancelButton.setVisibility(View.GONE);
			virusVersionLabel.setVisibility(View.VISIBLE);
			engineVersionLabel.setVisibility(View.VISIBLE);
			virusVersionValue.setVisibility(View.VISIBLE);
			engineVersionValue.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_update"));
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_clear"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_update"));
			updateButton.setTextColor(Color.WHITE);

			state = 2;
		}

		if (state == 4) {
			state = 1;
			cancelButton.setVisibility(View.GONE);
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_close"));
			updateButton.setTextColor(0xff646a72);
		}

		if (state == 10) {
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_cancel"));
			updateButton.setTextColor(0xff646a72);
		}

	}

	/**
	 * The completion callback, if set, gets the raw result first. handler then gets 100 for any
	 * positive result, -1 for zero and -2 for a negative one, so results of 5 and 1 post the same
	 * message.
	 */
	@Override
	public void UpdateEnd(int result) {
		if (completeCallback != null)
			completeCallback.UpdateComplete(result);

		if (result > 0)
			handler.sendEmptyMessage(100);
		else if (result == 0)
			handler.sendEmptyMessage(-1);
		else
			handler.sendEmptyMessage(-2);
	}

	/**
	 * Marks the update as running and shows the progress bar. Each call starts a new thread for
	 * updateRunnable. Setting state 10 before applyState gives the button its cancel look, and
	 * onKeyDown then lets the back key stop the engine.
	 */
	@Override
	public void UpdateStart() {
		updating = true;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(updateRunnable).start();
		state = 10;
		applyState();
	}

	/**
	 * Width is four fifths of the shorter screen side. Multiplying before dividing loses at most
	 * one pixel: a 1080 by 1920 screen gives 1080 * 4 / 5 = 864.
	 */
	public void configureWindow() {

		int screenWidth = ScreenUtils.getScreenWidth(context);
		int screenHeight = ScreenUtils.getScreenHeight(context);
		int len = screenHeight < screenWidth ? screenHeight : screenWidth;
		len = len * 4;
		len = len / 5;

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.width = len;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1.0f;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

	}

	public void setState(int state) {
		this.state = state;
		this.applyState();
	}

	/**
	 * updateRunnable is built here, so UpdateStart depends on initViews having run. The
	 * constructor ensures that.
	 */
	public void initViews(Context context) {

		setContentView(ResourceHelper.getLayoutId(this.context, "avl_update_dialog"));

		virusVersionLabel = (TextView) findViewById(ResourceHelper.getViewId(this.context, "avl_content_v"));
		progressBar = (NumberProgressBar) findViewById(ResourceHelper.getViewId(this.context, "NumberProgressBar"));
		virusVersionValue = (TextView) findViewById(ResourceHelper.getViewId(this.context, "avl_content_v_t"));
		engineVersionLabel = (TextView) findViewById(ResourceHelper.getViewId(this.context, "avl_content_e"));
		engineVersionValue = (TextView) findViewById(ResourceHelper.getViewId(this.context, "avl_content_e_t"));
		updateButton = (Button) findViewById(ResourceHelper.getViewId(this.context, "avl_but_update"));
		cancelButton = (Button) findViewById(ResourceHelper.getViewId(this.context, "avl_but_cancel"));
		loadingLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this.context, "loading_layout"));
		updateRunnable = new UpdateProgressRunnable(this);

		cancelButton.setOnClickListener(new CancelButtonListener(this));

		updateButton.setOnClickListener(new UpdateButtonListener(this));

	}

	public void setUpdateCompleteCallback(AVLUpdateCompleteCallback callback) {
		this.completeCallback = callback;
	}

	/**
	 * When version equals the localized not-updated text, the label turns grey and the value shows
	 * the installed version from AVLEngine. Any other value is shown after the new-version prefix,
	 * and a null version prints as null.
	 */
	public void setVirusDatabaseVersion(String version) {

		String str_not_update = context.getString(ResourceHelper.getStringId(context, "avl_not_update"));
		if (str_not_update.equals(version)) {
			virusVersionLabel.setTextColor(0xff646a72);
			virusVersionLabel.setText(str_not_update);
			virusVersionValue.setText(context.getString(ResourceHelper.getStringId(context, "avl_now_version")) + AVLEngine.GetVirusDatabaseVersion());
		} else {
			virusVersionLabel.setText(ResourceHelper.getStringId(context, "avl_dialog_v_version"));
			virusVersionValue.setText(context.getString(ResourceHelper.getStringId(context, "avl_new_version")) + version);
		}

	}

	public void startUpdate() {

		// A network type of -1 counts as offline: only a long toast is shown and no
		// update starts.
		if (NetworkUtils.getNetworkType(context) != -1)
			AVLEngine.Update(this);
		else
			Toast.makeText(context, context.getString(ResourceHelper.getStringId(context, "avl_no_network")), Toast.LENGTH_LONG).show();

	}

	/**
	 * Follows the same rule as setVirusDatabaseVersion, but fills the engine rows and uses
	 * AVLEngine.GetEngineVersion.
	 */
	public void setEngineVersion(String version) {

		String str_not_update = context.getString(ResourceHelper.getStringId(context, "avl_not_update"));
		if (str_not_update.equals(version)) {
			engineVersionLabel.setTextColor(0xff646a72);
			engineVersionLabel.setText(str_not_update);
			engineVersionValue.setText(context.getString(ResourceHelper.getStringId(context, "avl_now_version")) + AVLEngine.GetEngineVersion());
		} else {
			engineVersionLabel.setText(ResourceHelper.getStringId(context, "avl_dialog_e_version"));
			engineVersionValue.setText(context.getString(ResourceHelper.getStringId(context, "avl_new_version")) + version);
		}

	}

	public void release() {
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key stops the engine only in state 10, and the key is still passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (state == 10))
			AVLEngine.StopUpdate();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Current step for applyState. It starts at 0, the int default, and takes the values 0 to 4
	 * and 10.
	 */
	int state;
	Context context;

	Button updateButton;
	Button cancelButton;
	LinearLayout loadingLayout;
	TextView virusVersionLabel;
	TextView virusVersionValue;
	TextView engineVersionLabel;
	TextView engineVersionValue;
	NumberProgressBar progressBar;
	boolean updating;
	boolean updateRequested;
	int savedState = -1;
	AVLUpdateCompleteCallback completeCallback;
	static EngineUpdateDialog instance = null;
	UpdateProgressRunnable updateRunnable;
	/**
	 * Field initializers run after the Dialog constructor but before the constructor body, so
	 * handler exists before any result can be posted.
	 */
	Handler handler = new UpdateHandler(this);

}
