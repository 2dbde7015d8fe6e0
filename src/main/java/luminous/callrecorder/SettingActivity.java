package luminous.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrotro.av.app.R;

/**
 * The call recorder's settings: its one entry is the black list.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cr_setting);

		((TextView) findViewById(R.id.tvTitleText)).setText(R.string.cr_settings);

		findViewById(R.id.tvBlackList).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BlackListActivity.class));
			}
		});
	}
}
