package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

/**
 * Product choice before the how-to pages; the chosen device type decides which pages they show.
 */
public class WhichProductActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button mChargerButton, mMonitorButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_which_product);
		initComponent();
	}

	private void initComponent() {
		mChargerButton = findViewById(R.id.charger_button);
		mMonitorButton = findViewById(R.id.monitor_button);
		mChargerButton.setOnClickListener(this);
		mMonitorButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id do nothing.
		switch (v.getId()) {
		case R.id.charger_button:
			// "charger" and "monitor" are the values the how-to pages compare against to choose
			// what they show.
			launchHowTo("charger");
			break;
		case R.id.monitor_button:
			launchHowTo("monitor");
			break;
		}
	}

	/**
	 * The type is stored in the session for the how-to pages and passed to HowToActivity, which
	 * reads it before building its pager.
	 */
	private void launchHowTo(String deviceType) {
		// Stored before the launch, so the session already holds the type when HowToActivity
		// starts.
		SessionUtils.getInstance(getApplicationContext()).setupDeviceType = deviceType;
		Bundle bundle = new Bundle();
		bundle.putString("deviceType", deviceType);
		launchActivity(this, HowToActivity.class, true, bundle);
	}
}
