/*
 * Shows a setup screen where the user taps rows to pick battery voltages, battery types and
 * vehicle applications, then confirms with one button. onClick passes each row click to that row's
 * RelativeLayoutSelector, together with the shared selection listener and a category code. The
 * listener flips a per-row toggle in stateMaintain and hands the new value to that category's
 * setter. Each setter restyles the row and adds or removes the row's label in one of three
 * SparseArrays keyed by view id. The confirm button joins each array into a comma list and records
 * in the session that the quick start was shown.
 */
package com.dorrovo.batterycharger;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.RelativeLayoutSelector;
import com.galneren.smartcharger.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StartGuideActivity extends BaseFragmentActivity implements View.OnClickListener, BatteryChargerAttributes{
	/**
	 * One selectable row per option. Each is looked up in setStartGuide and must exist in the
	 * layout, or the setOnClickListener calls there fail on a null reference.
	 */
	private RelativeLayoutSelector mCarRL, mVintageRL,mHighPerRL,mLawnTractorRL,mMotorcycleRL,mBoatRL,mTruckRL,mSnowMobileRL,mRVRL,mOtherRL,
	mSixVoltageRL,mTwelveVoltageRL,mSLARL,mAGMRL,mGelCellRL,mUnknownBatteryType,mDeepCycleRL;
	private RelativeLayout mStartGuideButton;
	private TextView mButtonText;
	private ProgressView mProgressView;
	/**
	 * Read from the launching intent and 0 when the extra is absent. It is passed to
	 * updateStartGuideStatus when the button is pressed.
	 */
	private int mDeviceID;
	/**
	 * Chosen labels per category, keyed by the row's view id. SparseArray keeps its keys sorted,
	 * so the joined lists in setDataToCloud follow ascending view id, not the order of taps.
	 */
	private SparseArray<String> voltageMap,batteryTypeMap,applicationMap;
	/**
	 * Per-row selected flag keyed by view id and shared by all three categories. A missing key
	 * reads as false, meaning not selected.
	 */
	private SparseBooleanArray stateMaintain;
	private final String TAG = StartGuideActivity.class.getSimpleName();
	private final String BATTERY_VOLTAGE = "battery_voltage";
	private final String BATTERY__TYPE = "battery_types";
	private final String APPLICATION  = "applications";
	/**
	 * Category codes passed to RelativeLayoutSelector.onSelected and switched on in the selection
	 * listener, so the three values must stay distinct.
	 */
	private final int VOLTAGE_TYPE = 0;
	private final int BATTERY_TYPE = 1;
	private final int APPLICATION_TYPE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_guide_modified);
		// setStartGuide and customRoundedButton come after setContentView because they look up
		// views in this layout.
		getIntentData();
		hideActionBar();
		// The maps must exist before any row click can reach the setters, and clicks can only
		// arrive once setStartGuide attaches the listeners below.
		voltageMap = new SparseArray<String>();
		stateMaintain = new SparseBooleanArray();
		batteryTypeMap = new SparseArray<String>();
		applicationMap = new SparseArray<String>();
		setStartGuide();
		customRoundedButton();
		//Applying for HUD Loader
		mProgressView = new ProgressView(this,"Loading...");

	}

	private void getIntentData() {
		mDeviceID = getIntent().getIntExtra(DEVICE_ID, 0);
	}

	private void setStartGuide()
	{
		mSixVoltageRL =findViewById(R.id.sixvRl);
		mTwelveVoltageRL =findViewById(R.id.twelveRL);
		mSLARL = findViewById(R.id.slaRL);
		mAGMRL = findViewById(R.id.agmRL);
		mGelCellRL = findViewById(R.id.gcellRL);
		mDeepCycleRL = findViewById(R.id.depcyclRL);
		mUnknownBatteryType = findViewById(R.id.unknown_bat_type);
		mCarRL = findViewById(R.id.carRL);
		mVintageRL = findViewById(R.id.vintageRL);
		mHighPerRL = findViewById(R.id.high_per_carRL);
		mLawnTractorRL = findViewById(R.id.lawn_tractorRL);
		mMotorcycleRL = findViewById(R.id.motor_cycleRL);
		mBoatRL = findViewById(R.id.boatRL);
		mTruckRL = findViewById(R.id.truckRL);
		mSnowMobileRL = findViewById(R.id.snow_mobileRL);
		mRVRL = findViewById(R.id.rvRL);
		mOtherRL = findViewById(R.id.otherRL);

		mSixVoltageRL.setOnClickListener(this);
		mTwelveVoltageRL.setOnClickListener(this);
		mSLARL.setOnClickListener(this);
		mAGMRL.setOnClickListener(this);
		mGelCellRL.setOnClickListener(this);
		mDeepCycleRL.setOnClickListener(this);
		mUnknownBatteryType.setOnClickListener(this);
		mCarRL.setOnClickListener(this);
		mVintageRL.setOnClickListener(this);
		mHighPerRL.setOnClickListener(this);
		mLawnTractorRL.setOnClickListener(this);
		mMotorcycleRL.setOnClickListener(this);
		mBoatRL.setOnClickListener(this);
		mTruckRL.setOnClickListener(this);
		mSnowMobileRL.setOnClickListener(this);
		mRVRL.setOnClickListener(this);
		mOtherRL.setOnClickListener(this);

	}

	private void customRoundedButton() {
		mStartGuideButton = findViewById(R.id.start_guide_button);
		mButtonText = findViewById(R.id.button_name);
		// The confirm button is styled in code: a green background and label text taken from
		// resources.
		mStartGuideButton.setBackgroundResource(R.drawable.action_btn_green);
		mButtonText.setText(getString(R.string.start_guide_button_text));
		mStartGuideButton.setOnClickListener(this);

	}
	@Override
	public void onBackPressed() {
		// Opens the login screen before the default back handling runs for this activity.
		BatteryChargerApplication.launchActivity(this, LoginActivity.class, true);
		super.onBackPressed();
	}

	/**
	 * Shared by every row. The type code picks which map and which styling path the click affects,
	 * and any other type value is ignored.
	 */
	RelativeLayoutSelector.ISelection selection = new RelativeLayoutSelector.ISelection() {
		@Override
		public void onSelected(int position, View view, int type) {
			switch(type)
			{
				// toggleState flips the stored toggle, so it must be called exactly once per click or
				// the row state drifts.
				case VOLTAGE_TYPE :	boolean flag = toggleState(view);
										setVoltage(flag,view);
										break;

				case BATTERY_TYPE	:	boolean flag1 = toggleState(view);
											setBatteryType(flag1,view);
					break;
				case APPLICATION_TYPE	: boolean flag2 = toggleState(view);
											setApplicationType(flag2,view);
						break;
			}

		}
	};
	@Override
	public void onClick(View view) {
		// All rows and the confirm button share this handler and branch on view id. Each row
		// branch passes itself as the view, so the listener later uses that row's id as the map
		// key.
		int id = view.getId();
		if (id == R.id.start_guide_button) {
			setDataToCloud();
		} else if (id == R.id.sixvRl) {
			mSixVoltageRL.onSelected(selection, mSixVoltageRL,VOLTAGE_TYPE);
		} else if (id == R.id.twelveRL) {
			mTwelveVoltageRL.onSelected(selection, mTwelveVoltageRL,VOLTAGE_TYPE);
		} else if (id == R.id.slaRL) {
			mSLARL.onSelected(selection, mSLARL,BATTERY_TYPE);
		} else if (id == R.id.agmRL) {
			mAGMRL.onSelected(selection, mAGMRL,BATTERY_TYPE);
		} else if (id == R.id.gcellRL) {
			mGelCellRL.onSelected(selection, mGelCellRL,BATTERY_TYPE);
		} else if (id == R.id.depcyclRL) {
			mDeepCycleRL.onSelected(selection, mDeepCycleRL,BATTERY_TYPE);
		} else if (id == R.id.unknown_bat_type) {
			mUnknownBatteryType.onSelected(selection, mUnknownBatteryType,BATTERY_TYPE);
		} else if (id == R.id.carRL) {
			mCarRL.onSelected(selection, mCarRL,APPLICATION_TYPE);
		} else if (id == R.id.vintageRL) {
			mVintageRL.onSelected(selection, mVintageRL,APPLICATION_TYPE);
		} else if (id == R.id.high_per_carRL) {
			mHighPerRL.onSelected(selection, mHighPerRL,APPLICATION_TYPE);
		} else if (id == R.id.motor_cycleRL) {
			mMotorcycleRL.onSelected(selection, mMotorcycleRL,APPLICATION_TYPE);
		} else if (id == R.id.lawn_tractorRL) {
			mLawnTractorRL.onSelected(selection, mLawnTractorRL,APPLICATION_TYPE);
		} else if (id == R.id.boatRL) {
			mBoatRL.onSelected(selection, mBoatRL,APPLICATION_TYPE);
		} else if (id == R.id.truckRL) {
			mTruckRL.onSelected(selection, mTruckRL,APPLICATION_TYPE);
		} else if (id == R.id.snow_mobileRL) {
			mSnowMobileRL.onSelected(selection, mSnowMobileRL,APPLICATION_TYPE);
		} else if (id == R.id.rvRL) {
			mRVRL.onSelected(selection, mRVRL,APPLICATION_TYPE);
		} else if (id == R.id.otherRL) {
			mOtherRL.onSelected(selection, mOtherRL,APPLICATION_TYPE);
		}

	}
	/**
	 * Joins each map into a comma list: every label is appended with a trailing comma, the last
	 * comma is cut off, and all spaces are removed. For example, labels "Gel Cell" and "AGM"
	 * stored under ascending ids in that order give "GelCell,AGM". A category with no selection
	 * yields the literal string "null", not an empty string.
	 */
	private void setDataToCloud()
	{
		StringBuilder voltageBuilder = new StringBuilder();
		StringBuilder batteryTypeBuilder = new StringBuilder();
		StringBuilder applicationBuilder = new StringBuilder();
		String voltages = "null",applicationTypes = "null";
		String batteryTypes = "null";
		if(voltageMap.size() > 0) {
			for (int i = 0; i < voltageMap.size(); i++) {
				voltageBuilder.append(String.format(Locale.ENGLISH, "%s,", voltageMap.get(voltageMap.keyAt(i))));
			}

			//Removing extra comma from the string
			voltages = voltageBuilder.substring(0, voltageBuilder.length()-1).toString().replace(" ","");
		}
		if(batteryTypeMap.size() > 0)
		{
			for(int i=0;i<batteryTypeMap.size(); i++)
			{
				batteryTypeBuilder.append(String.format(Locale.ENGLISH,"%s,",batteryTypeMap.get(batteryTypeMap.keyAt(i))));

			}
			//Removing extra comma from the string
			batteryTypes = batteryTypeBuilder.substring(0, batteryTypeBuilder.length()-1).toString().replace(" ","");
		}
		if(applicationMap.size() > 0)
		{
			for(int i=0;i<applicationMap.size(); i++)
			{
				applicationBuilder.append(String.format(Locale.ENGLISH,"%s,",applicationMap.get(applicationMap.keyAt(i))));

			}
			//Removing extra comma from the string
			applicationTypes = applicationBuilder.substring(0, applicationBuilder.length()-1).toString().replace(" ","");

		}
		updateAccount(voltages,batteryTypes,applicationTypes);
		updateStartGuideStatus(mDeviceID);
	}
	private void updateAccount(String voltageBuilder,String batteryTypeBuilder,String applicationBuilder)
	{
		Map<String,String> data = new HashMap<String,String>();
		data.put(BATTERY_VOLTAGE,voltageBuilder);
		data.put(BATTERY__TYPE, batteryTypeBuilder);
		data.put(APPLICATION, applicationBuilder);
	}
	/**
	 * Takes the toggle result from the listener. On select, the row gets the highlighted
	 * background, white text and the selected icon for its id, and the label from its TextView at
	 * child 0 is stored. The row must be a RelativeLayout with a TextView at child 0 and an
	 * ImageView at child 1. On deselect, the row is restored and its entry removed, but only while
	 * the map holds at least one entry.
	 */
	private void setApplicationType(boolean flag,View view)
	{
		if(flag)
		{
			//Removing data from map if previously click button again
			if(applicationMap.get(view.getId(),null) != null)
			{
				applicationMap.delete(view.getId());
			}

			setBackgroundSelected(view,view.getId());
			//Adding in map with id and name as a value
			applicationMap.put(view.getId(),((TextView)((RelativeLayout)view).getChildAt(0)).getText().toString());
		}
		else
		{
			if(applicationMap != null && applicationMap.size() !=0) {
				setBackgroundUnSelected(view, view.getId());
				applicationMap.delete(view.getId());
			}
		}
	}
	/**
	 * Same flow as setApplicationType but with no icon swap, so battery-type rows only need the
	 * TextView at child 0.
	 */
	private void setBatteryType(boolean flag,View view)
	{
		if(flag)
		{
			//Removing data from map if previously click button again
			if(batteryTypeMap.get(view.getId(),null) != null)
			{
				batteryTypeMap.delete(view.getId());
			}

			setBackgroundSelected(view);
			//Adding in map with id and name as a value
			batteryTypeMap.put(view.getId(),((TextView)((RelativeLayout)view).getChildAt(0)).getText().toString());
		}
		else
		{
			if(batteryTypeMap != null && batteryTypeMap.size() !=0) {
				setBackgroundUnSelected(view);
				batteryTypeMap.delete(view.getId());
			}
		}
	}
	/**
	 * Same flow for voltage rows. On deselect, the map entry is removed before the row is
	 * restyled, the reverse order from the other two setters, and the result is the same.
	 */
	private void setVoltage(boolean flag,View view)
	{
		if(flag)
		{
			//Removing data from map if previously click button again
			if(voltageMap.get(view.getId(),null) != null)
			{
				voltageMap.delete(view.getId());
			}

			setBackgroundSelected(view);

			//Adding in map with id and name as a value
			voltageMap.put(view.getId(), ((TextView) ((RelativeLayout) view).getChildAt(0)).getText().toString());
		}
		else
		{

		if(voltageMap != null && voltageMap.size() !=0) {
			voltageMap.delete(view.getId());
			setBackgroundUnSelected(view);
		}
	}
	}
	/**
	 * Flips the stored flag for this view's id and returns the new value. A row never seen before,
	 * or currently false, is set to true, and a true row becomes false. So taps one, two and three
	 * on the same row return true, false, true.
	 */
	public boolean toggleState(View view) {
		if (stateMaintain.get(view.getId(), false)) {
			stateMaintain.put(view.getId(), !stateMaintain.get(view.getId()));
			return stateMaintain.get(view.getId());
		}
		stateMaintain.put(view.getId(), true);
		return true;
	}


	/**
	 * Text-only highlight used by voltage and battery-type rows.
	 */
	public void setBackgroundSelected(View view) {

		view.setBackground(getResources().getDrawable(R.drawable.row_selected));

		((TextView)((RelativeLayout)view).getChildAt(0)).setTextColor(Color.WHITE);
	}

	public void setBackgroundUnSelected(View view) {
		((TextView)((RelativeLayout)view).getChildAt(0)).setTextColor(Color.BLACK);
		view.setBackground(getResources().getDrawable(R.drawable.row_unselected));

	}
	/**
	 * Icon variant used by application rows. The id picks the icon through getSelectedDrawable,
	 * which returns null for any id outside the ten application rows and so clears the image.
	 */
	public void setBackgroundSelected(View view,int id) {

		view.setBackground(getResources().getDrawable(R.drawable.row_selected));

		((ImageView)((RelativeLayout)view).getChildAt(1)).setImageDrawable(getSelectedDrawable(id));
		((TextView)((RelativeLayout)view).getChildAt(0)).setTextColor(Color.WHITE);


	}

	public void setBackgroundUnSelected(View view,int id) {
		((TextView)((RelativeLayout)view).getChildAt(0)).setTextColor(Color.BLACK);
		((ImageView)((RelativeLayout)view).getChildAt(1)).setImageDrawable(getUnSelectedDrawable(id));
		view.setBackground(getResources().getDrawable(R.drawable.row_unselected));

	}

	/**
	 * Maps each of the ten application row ids to its highlighted icon. Any other id leaves bd
	 * null.
	 */
	public Drawable getSelectedDrawable(int id)
	{
		 Drawable bd = null;
		 if(id == R.id.carRL)
		 {
			 bd = getResources().getDrawable(R.drawable.car_selected);
		 }
		 else if(id == R.id.vintageRL)
		 {
			 bd = getResources().getDrawable(R.drawable.vintage_car_selected);
		 }
		 else if (id == R.id.high_per_carRL)
		 {
			 bd = getResources().getDrawable(R.drawable.high_performance_car_selected);
		 }

		 else if (id == R.id.motor_cycleRL)
		 {
			 bd = getResources().getDrawable(R.drawable.motocycle_selected);
		 }
		 else if (id == R.id.lawn_tractorRL)
		 {
			 bd = getResources().getDrawable(R.drawable.lawn_tractor_selected);
		 }
		 else if (id == R.id.boatRL)
		 {
			 bd = getResources().getDrawable(R.drawable.boat_selected);
		 }
		 else if (id == R.id.truckRL)
		 {
			 bd = getResources().getDrawable(R.drawable.truck_selected);
		 }
		 else if (id == R.id.snow_mobileRL)
		 {
			 bd = getResources().getDrawable(R.drawable.snow_mobile_selected);
		 }
		 else if (id == R.id.rvRL)
		 {
			 bd = getResources().getDrawable(R.drawable.rv_selected);
		 }
		 else if (id == R.id.otherRL)
		 {
			 bd = getResources().getDrawable(R.drawable.other_selected);
		 }
		return bd;
	}
	/**
	 * Counterpart of getSelectedDrawable: returns the plain icon for each application row id and
	 * null for any other id.
	 */
	public Drawable getUnSelectedDrawable(int id)
	{
		 Drawable bd = null;
		 if(id == R.id.carRL)
		 {
			 bd = getResources().getDrawable(R.drawable.car);
		 }
		 else if(id == R.id.vintageRL)
		 {
			 bd = getResources().getDrawable(R.drawable.vintage_car);
		 }
		 else if (id == R.id.high_per_carRL)
		 {
			 bd = getResources().getDrawable(R.drawable.high_performance_car);
		 }

		 else if (id == R.id.motor_cycleRL)
		 {
			 bd = getResources().getDrawable(R.drawable.motocycle);
		 }
		 else if (id == R.id.lawn_tractorRL)
		 {
			 bd = getResources().getDrawable(R.drawable.atv);
		 }
		 else if (id == R.id.boatRL)
		 {
			 bd = getResources().getDrawable(R.drawable.boat);
		 }
		 else if (id == R.id.truckRL)
		 {
			 bd = getResources().getDrawable(R.drawable.truck);
		 }
		 else if (id == R.id.snow_mobileRL)
		 {
			 bd = getResources().getDrawable(R.drawable.snowmobile);
		 }
		 else if (id == R.id.rvRL)
		 {
			 bd = getResources().getDrawable(R.drawable.rv);
		 }
		 else if (id == R.id.otherRL)
		 {
			 bd = getResources().getDrawable(R.drawable.other);
		 }
		return bd;
	}
	/**
	 * Shows the loading view and sets the quick-start-shown flag through SessionUtils, so this is
	 * the step that marks the guide as done.
	 */
	private void updateStartGuideStatus(int deviceID)
	{
		mProgressView.show();
		SessionUtils.getInstance(getApplicationContext()).setQuickStartShown();

		Map<String,String> data = new HashMap<String,String>();
		data.put("start_guide_shown", String.valueOf(1));

	}

}
