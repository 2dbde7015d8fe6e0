package luminous.callrecorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obrotro.av.app.R;

/**
 * What the call recorder screens share: the progress dialog, the header's settings button, the
 * banner ad and toasts.
 */
public class BaseActivity extends Activity {

	ProgressDialog progressDialog;

	public Activity getActivity() {
		return this;
	}

	public void showProgress(String message) {
		progressDialog = ProgressDialog.show(getActivity(), "", message, true, false);
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the header's settings button, which opens SettingActivity, or hides it.
	 */
	public void initMenu(boolean enable) {
		ImageView imgSetting = (ImageView) findViewById(R.id.imgSetting);
		if (imgSetting != null) {
			if (enable) {
				imgSetting.setVisibility(View.VISIBLE);
				imgSetting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), SettingActivity.class));
					}
				});
			} else {
				imgSetting.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts a banner ad into the layout with this id.
	 */
	public void initAd(int layoutId) {
		AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.cr_banner_id));
		((ViewGroup) findViewById(layoutId)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void showToast(String message, int duration) {
		Toast.makeText(getActivity(), message, duration).show();
	}
}
