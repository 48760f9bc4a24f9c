/*
 * Main screen: it sets up a custom action bar and a left menu drawer, and swaps fragments in
 * R.id.container according to the text of the tapped menu row. On each resume it attaches itself
 * to the DeviceManager singleton and starts periodic updates. It then either refreshes an expired
 * auth token, where RefreshAuthTokenRequesterTask leads to TokenSigninRequesterTask and back to
 * invokeFetchRequest, or fetches the device list with DeviceListRequesterTask. A successful fetch
 * runs deviceCase(2), which hands the BatteryCharger devices to iDevicesList. On pause it detaches
 * and disconnects from AWS unless setGoingToDetailScreen was called first. The savedInstanceState
 * field doubles as the store for the selected menu position.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.adapter.MenuDrawerListviewAdapter;
import com.dorrovo.batterycharger.callback.IDevicesList;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.dorrovo.batterycharger.fragment.AddChargerFragment;
import com.dorrovo.batterycharger.fragment.AddMonitorFragment;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.fragment.ProfileFragment;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.DeviceListRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.RefreshAuthTokenRequester;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class HomeScreenActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ISwitchFragment {

	/**
	 * Each task field is set when its task starts and cleared in that task's onPostExecute or
	 * onCancelled, so a non-null field means a request is in flight.
	 */
	private TokenSigninRequesterTask mTokenSigninRequesterTask;
	private RefreshAuthTokenRequesterTask mRefreshAuthTokenRequesterTask;
	private DeviceListRequesterTask mDeviceListRequesterTask;
	private final String TAG = "HomeScreenActivity";
	/**
	 * Bundle keys for the drawer's own saved state and for the index of the selected menu row.
	 */
	private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";
	private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
	private MenuDrawer mMenuDrawer;
	private int mActiveViewId;
	private String[] mMenuDrawerList;
	private Fragment mFragment = null;
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	/**
	 * Not the onCreate parameter: it stays null until onResume creates an empty Bundle or
	 * onSaveInstanceState stores outState here, so setMenuDrawerState and switchFragment() need
	 * one of those to have run.
	 */
	private Bundle savedInstanceState;
	public IDevicesList iDevicesList;
	/**
	 * Static, so shared by every instance; onCreate resets it to -1, and switchFragment(Fragment)
	 * restarts periodic updates only while it equals 2.
	 */
	public static int mDeviceCase;
	private ActionBar mActionBar;
	/**
	 * Written by onItemSelect: false for position -1, true for any other; onUserLeaveHint stops
	 * updates only while it is false.
	 */
	private boolean isHomePress;
	private boolean mPausingBecauseGoingToDetailScreen;
	private List<AbstractDevice> mFetchedDevices;

	private ProgressView mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		// Starting at -1 keeps switchFragment(Fragment) from restarting updates until a device
		// case is set.
		mDeviceCase = -1;
		mMenuDrawerList = getResources().getStringArray(
				R.array.menu_array_list);
		mFetchedDevices = new ArrayList<AbstractDevice>();
		settingActionBar();
		createMenuDrawer(savedInstanceState);
		RegisterLockScreenDetectListener();
		mPausingBecauseGoingToDetailScreen = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the field holds a Bundle, every later resume takes this branch; getInt returns 0
		// when the key was never written, so a resume with no prior menu tap re-displays row 0.
		if (savedInstanceState != null) {
			Log.e(TAG, savedInstanceState + " "
					+ savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID));
			mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
			displayMenuDrawerView(mActiveViewId);
		} else {
			savedInstanceState = new Bundle();
		}
		// getInstance can return null here, so every DeviceManager call is guarded before the
		// activity attaches and updates start.
		DeviceManager instance = DeviceManager
				.getInstance(getApplicationContext());
		if (instance != null) {
			instance.setHomeScreenActivity(this);
			instance.connectToAwsAndSubscribeToTopicsForAllDevices();
			instance.startPeriodicUpdate();
		}
		// Runs on every resume, even when DeviceManager is null; only the fetch branch inside
		// checks for it.
		invokeFetchRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no dialog or
		// fragment change happens after the pause.
		if (mDeviceListRequesterTask != null) {
			mDeviceListRequesterTask.cancel(true);
			mDeviceListRequesterTask = null;
		}
		DeviceManager instance = DeviceManager
				.getInstance(getApplicationContext());
		if (instance != null) {
			instance.clearHomeScreenActivity();
			instance.stopPeriodicUpdate();
			// One-shot flag: the AWS connection survives exactly one pause, then the reset makes
			// the next pause disconnect.
			if (mPausingBecauseGoingToDetailScreen) {
				mPausingBecauseGoingToDetailScreen = false; // i.e. reset
			} else {
				instance.disconnectFromAWS();
				instance.stopPeriodicUpdate();
			}
		}
	}

	/**
	 * Must be called before starting the detail screen, because onPause reads the flag.
	 */
	public void setGoingToDetailScreen() {
		mPausingBecauseGoingToDetailScreen = true;
	}

	/**
	 * An MQTT message takes the same path as a finished device-list fetch: chargers are reloaded
	 * and pushed to the listener.
	 */
	public void updateWhenMqttMessageArrives() {
		deviceCase(2);
	}

	/**
	 * Case 0 starts updates and shows a new HomeFragment; case 2 reloads chargers, restarts
	 * updates, notifies iDevicesList when both it and the list are non-null, then moves to case 3;
	 * any other id does nothing.
	 */
	private void deviceCase(int deviceCaseID) {
		switch (deviceCaseID) {
		case 0:// HomeFragment is loaded
			invokeDevicePeriodicUpdate();
			switchFragment(new HomeFragment());
			break;
		case 2:
			mFetchedDevices = DeviceManager.getInstance(getApplicationContext()).getDevicesListForClass(
					BatteryCharger.class);
			invokeDevicePeriodicUpdate();
			if ((mFetchedDevices != null) && (iDevicesList != null)) {
				iDevicesList.onFetchDeviceListener(mFetchedDevices);
			}
			// Moving off 2 stops later switchFragment(Fragment) calls from restarting updates.
			setDeviceCase(3);
			break;
		}
	}

	/**
	 * If the token has expired, the refresh and sign-in chain calls this method again on success,
	 * reaching the fetch with a new token; otherwise the fetch runs only when DeviceManager
	 * exists.
	 */
	public void invokeFetchRequest() {
		UserDetails u = ((BatteryChargerApplication) getApplicationContext()).getUserDetails();
		
		if (u.isThingLogixAccessTokenExpired()) {
			
			mRefreshAuthTokenRequesterTask = new RefreshAuthTokenRequesterTask(
					this);
			mRefreshAuthTokenRequesterTask.execute((Void) null);
		} else {
			if (DeviceManager.getInstance(getApplicationContext()) != null) {
				fetchUserDevices();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Re-enables fetching, which the ABOUT, ACCOUNT and ADD menu choices disable, before
		// stopping updates.
		UnRegisterLockScreenDetectListener();
		if (DeviceManager.getInstance(getApplicationContext()) != null) {
			EnableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		if (!isHomePress()) {
			if (DeviceManager.getInstance(getApplicationContext()) != null) {
				DeviceManager.getInstance(getApplicationContext())
						.stopPeriodicUpdate();
			}
		}
		super.onUserLeaveHint();
	}

	private void fetchUserDevices() {
		Log.w(TAG, "fetchUserDevices");
		stopPeriodicUpdate();
		// Closes any earlier progress view so only one is on screen during the new request.
		if (mProgressDialog != null) {
			mProgressDialog.closeDialog();
		}
		mProgressDialog = new ProgressView(this,
				getString(R.string.home_dialog_message));
		mProgressDialog.show();
		// The task is kept in a field so onPause can cancel it.
		mDeviceListRequesterTask = new DeviceListRequesterTask(this);
		mDeviceListRequesterTask.execute((Void) null);
	}

	/**
	 * Requests the device list and updates the screen with the result.
	 */
	public class DeviceListRequesterTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs requestDeviceList off the main thread; onPostExecute then updates DeviceManager's
		 * request flags and the screen on the main thread.
		 */
		private HomeScreenActivity mHomeScreenActivity;

		DeviceListRequesterTask(HomeScreenActivity homeScreenActivity) {
			mHomeScreenActivity = homeScreenActivity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DeviceListRequester deviceListRequester = new DeviceListRequester(
					getApplicationContext());
			int deviceListRequestReturnCode;
			try {
				deviceListRequestReturnCode = deviceListRequester
						.requestDeviceList();
			} catch (InvalidAuthCredentialsException e) {
				return false;
			}
			if (deviceListRequestReturnCode == 0) {
				return true;
			} else if (deviceListRequestReturnCode == 1) {
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so a later onPause does not try to cancel a finished task.
			mDeviceListRequesterTask = null;
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			
			DeviceManager deviceManager = DeviceManager
					.getInstance(getApplicationContext());
			// Marks that a request was made whatever its outcome, then records success or failure
			// below.
			deviceManager.setMadeRequestForDevices();
			// Success loads chargers through deviceCase(2) and restarts updates; failure shows the
			// connection-problem dialog, with no retry.
			if (success) {
				deviceManager.setReceivedSuccessfulDeviceListResponse();
				deviceCase(2);
				DeviceManager.getInstance(getApplicationContext()).startPeriodicUpdate();
			} 
			else {
				deviceManager.setFailedToReceiveDeviceListResponse();
				alertUserThatHeMayNeedToUpgradeAndroidVersionToSix();
			}
		}

		@Override
		protected void onCancelled() {
			mDeviceListRequesterTask = null;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must press OK, which drops the progress view
	 * reference and starts fetchUserDevices again.
	 */
	private void handleTimeOutError() {
		TextView textMessage = new TextView(this);
		textMessage.setText(getString(R.string.request_time_out));
		// getDimension returns pixels; the padding is truncated to int, and the text size is
		// passed as COMPLEX_UNIT_PX so it is not scaled a second time.
		int padding = (int) getResources()
				.getDimension(R.dimen.padding_text);
		textMessage.setPadding(padding, padding, padding, padding);
		textMessage.setGravity(Gravity.CENTER);
		textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.dialog_message_text_size));
		AlertDialog.Builder timeOutDialog = new AlertDialog.Builder(this);
				timeOutDialog.setCancelable(false);
				timeOutDialog.setView(textMessage);
				timeOutDialog.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mProgressDialog = null;
								fetchUserDevices();
							}
						});
				timeOutDialog.show();
	}

	/**
	 * Sets case 0 first so deviceCase shows HomeFragment and starts updates.
	 */
	private void setWhenNoDevice() {
		setDeviceCase(0);
		deviceCase(getDeviceCase());
	}

	public void invokeDevicePeriodicUpdate() {
		startPeriodicUpdate();
	}

	/**
	 * Starts updates only when DeviceManager exists; callers need not check.
	 */
	public void startPeriodicUpdate() {
		if(DeviceManager.getInstance(getApplicationContext()) != null){
			DeviceManager.getInstance(getApplicationContext()).startPeriodicUpdate();
		}
	}

	public void stopPeriodicUpdate() {
		DeviceManager.getInstance(getApplicationContext());
	}

	/**
	 * Returns the field itself, which deviceCase(2) replaces and which may be null if
	 * DeviceManager returned null.
	 */
	public List<AbstractDevice> getDevices() {
		return mFetchedDevices;
	}

	/**
	 * setDisplayOptions(0, DISPLAY_SHOW_HOME) clears only that flag; the title is hidden and the
	 * inflated activity_title view is shown instead, with its menu image routed to onClick to
	 * toggle the drawer.
	 */
	private void settingActionBar() {
		mActionBar = getActionBar();
		mActionBar
				.setDisplayOptions(
						0,
						ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);
		Drawable backgroundColor = getResources().getDrawable(
				R.drawable.title_background_modified);
		mActionBar.setBackgroundDrawable(backgroundColor);
		View view = View.inflate(this, R.layout.activity_title, null);
		ImageView drawerOpenButton = view
				.findViewById(R.id.imageViewMenu);
		drawerOpenButton.setOnClickListener(this);
		mActionBar.setCustomView(view);
	}

	/**
	 * Loads a new Typeface from assets on every call; displayMenuDrawerView calls it once per
	 * visible row.
	 */
	public Typeface getTypeFace() {
		return Typeface.createFromAsset(getApplicationContext().getAssets(),
				"SofiaSans-BoldItalic.ttf");
	}

	/**
	 * The drawer sits behind the content on the left and can be dragged from anywhere in the
	 * window. Its width is 70% of the display, e.g. 1080 px gives 756 px. Content and menu layouts
	 * go through the drawer, so R.id.container and the menu ListView exist only after these calls.
	 */
	private void createMenuDrawer(Bundle savedInstanceState) {
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
				MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.activity_schumacher_app);
		mMenuDrawer.setMenuView(R.layout.menu_drawer_layout);
		mMenuDrawer.setMenuSize((int) (getDisplayWidth() * .7));
		mMenuDrawer.setHardwareLayerEnabled(true);
		mMenuDrawer.setDropShadowEnabled(true);
		mMenuDrawer.setDrawOverlay(true);
		mMenuDrawer.setAnimationCacheEnabled(true);
		ListView mLVMenu = findViewById(R.id.menu_drawer_listview);
		MenuDrawerListviewAdapter mMenuListAdapter = new MenuDrawerListviewAdapter(
				this, R.layout.menu_drawer_listview_inflater, mMenuDrawerList);
		mLVMenu.setAdapter(mMenuListAdapter);
		mLVMenu.setOnItemClickListener(this);

		/**
		 * Fragment Manager
		 */
		if (savedInstanceState == null && ((BatteryChargerApplication) getApplicationContext()).getUserDetails()
				.isInInfoUpdatePendingState()) {
			
			// A user with a pending info update starts on ProfileFragment; a recreated screen gets
			// its fragments back from the saved state.
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// Reached only from onCreate, where mFragment is still null, so the remove does not
			// run.
			if (mFragment != null) {
				mFragmentTransaction.remove(mFragment);
			}
			mFragment = new ProfileFragment();
			mFragmentTransaction.add(R.id.container, mFragment).commit();
		}
		else if (savedInstanceState == null) {
			// Load default Fragment
			mFragmentTransaction = mFragmentManager.beginTransaction();
			if (mFragment != null) {
				mFragmentTransaction.remove(mFragment);
			}
			mFragment = new HomeFragment();
			mFragmentTransaction.add(R.id.container, mFragment).commit();
		} else if (savedInstanceState != null) {
			mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restores the drawer's open or closed state written in onSaveInstanceState.
		mMenuDrawer.restoreState(state.getParcelable(STATE_MENUDRAWER));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
		outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
		// Keeping outState lets later menu taps write their position into it and lets onResume
		// re-select that row.
		savedInstanceState = outState;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open or opening drawer; only with the drawer closed does it call
		// SystemKill and the default back action.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
		} else {
			SystemKill();
			super.onBackPressed();
		}
	}

	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		displayMenuDrawerView(position);
	}

	/**
	 * Position is an index into mMenuDrawerList. getChildAt returns only visible rows, so the
	 * child index is the position less the first visible one. Switching is done by the label
	 * text, so labels must match the cases exactly.
	 */
	private void displayMenuDrawerView(int position) {
		// Assumes the menu view is a LinearLayout whose first child is the ListView; any other
		// layout makes these casts throw.
		LinearLayout linearLayout = (LinearLayout) mMenuDrawer.getMenuView();
		ListView listView = (ListView) linearLayout.getChildAt(0);
		// Every visible row is reset to the normal background, black text and the custom typeface
		// before the chosen row is highlighted.
		for (int i = 0; i < listView.getChildCount(); i++) {
			listView.getChildAt(i).setBackgroundResource(
					R.drawable.menu_drawer_normal);
			((TextView) listView.getChildAt(i).findViewById(R.id.item))
					.setTextColor(Color.BLACK);

			((TextView) listView.getChildAt(i).findViewById(R.id.item))
					.setTypeface(getTypeFace());
		}
		// Rows are recycled, so the child index is the position less the first visible one, e.g.
		// position 5 with row 3 first visible is child 2; an off-screen row gives null and no
		// highlight.
		View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (view != null) {
			view.setBackgroundResource(R.drawable.menu_drawer_selected);
			((TextView) view.findViewById(R.id.item)).setTextColor(Color.WHITE);
		}
		
		String text = mMenuDrawerList[position];
		// The old fragment is removed in the same transaction that adds the new one.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if (mFragment != null) {
			mFragmentTransaction.remove(mFragment);
		}
		mActiveViewId = position;
		// Throws if the savedInstanceState field is still null, since setMenuDrawerState writes
		// into it.
		setMenuDrawerState(position);
		mMenuDrawer.closeMenu();

		switch (text) {

		case "SETUP":
			// Returns before the commit, so the begun transaction and its remove are dropped and
			// the current fragment stays.
			launchActivity(this, WhichProductActivity.class, true);
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
			return;
		case "ABOUT":
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
			mFragment = new AboutFragment();
			Bundle bundle = new Bundle();
			// The sub-selection is passed as the enum's string under the key "about".
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.ABOUT.toString());
			mFragment.setArguments(bundle);
			break;

		case "ACCOUNT":
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
			mFragment = new ProfileFragment();
			break;

		// HOME is the only choice that starts updates and leaves fetching enabled.
		case "HOME":
			DeviceManager.getInstance(getApplicationContext())
					.startPeriodicUpdate();
			mFragment = new HomeFragment();
			break;

		case "ADD MONITOR":
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
			mFragment = new AddMonitorFragment();
			break;

		case "ADD CHARGER":
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
					.stopPeriodicUpdate();
			mFragment = new AddChargerFragment();
			break;
		}
		// commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change can
		// be lost if the activity is recreated.
		mFragmentTransaction.replace(R.id.container, mFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		// Only the action bar menu image is handled; the keyboard is hidden before the drawer
		// moves.
		if (view.getId() == R.id.imageViewMenu) {
			hideKeyboard();
			mMenuDrawer.toggleMenu();
		}
	}

	private void setMenuDrawerState(int position) {
		savedInstanceState.putInt(STATE_ACTIVE_VIEW_ID, position);
	}

	@Override
	public void switchFragment() {
		savedInstanceState.putInt(STATE_ACTIVE_VIEW_ID, 0);
		mActiveViewId = 0;
		displayMenuDrawerView(0);
	}

	/**
	 * The parameter shadows the mFragment field, so the field keeps the menu's fragment; replace
	 * clears the container regardless. Plain commit throws IllegalStateException after
	 * onSaveInstanceState.
	 */
	public void switchFragment(Fragment mFragment) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if (mFragment != null) {
			mFragmentTransaction.remove(mFragment);
		}
		mFragmentTransaction.replace(R.id.container, mFragment).commit();
		if (getDeviceCase() == 2) {
			invokeDevicePeriodicUpdate();
		}
	}

	/**
	 * Replaces the container content without touching mFragment or the device case, allowing state
	 * loss.
	 */
	public void switchToEditFragment(Fragment mFragment) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.container, mFragment)
				.commitAllowingStateLoss();
	}

	public int getDeviceCase() {
		return mDeviceCase;
	}

	public void setDeviceCase(int deviceCase) {
		mDeviceCase = deviceCase;
	}

	@Override
	public void onItemSelect(int position) {
		if (position == -1) {
			isHomePress = false;
		} else {
			isHomePress = true;
		}
	}

	private boolean isHomePress() {
		return isHomePress;
	}

	/**
	 * Signs in again with given user details and remember-me flag; success reruns
	 * invokeFetchRequest, failure logs the user out and opens LoginActivity.
	 */
	public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private final UserDetails mUserFromFirstRequest;
		private final boolean mRememberMe;

		TokenSigninRequesterTask(UserDetails userFromfirstRequest, boolean rememberMe) {
			mUserFromFirstRequest = userFromfirstRequest;
			mRememberMe = rememberMe;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TokenSigninRequester tokenAuthenticator = new TokenSigninRequester(
					getApplicationContext());
			int tokenSigninReturnCode = -1;
			try {
				tokenSigninReturnCode = tokenAuthenticator.requestTokenSignIn(mUserFromFirstRequest,
						mRememberMe);
			} catch (InvalidAuthCredentialsException e) {
				return false;
			}
			// Only return code 0 counts as a successful sign-in.
			if (tokenSigninReturnCode == 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before branching, so a new sign-in can start from invokeFetchRequest's
			// chain.
			mTokenSigninRequesterTask = null;
			if (success) {
				invokeFetchRequest();
			} else {
				userLoggedOut();
				launchActivity(HomeScreenActivity.this, LoginActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mTokenSigninRequesterTask = null;
		}
	}
	
	/*
	 * Refreshes the auth token, then signs in again with the stored user.
	 */
	public class RefreshAuthTokenRequesterTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Refreshes the auth token off the main thread; success starts TokenSigninRequesterTask,
		 * failure logs the user out and opens LoginActivity.
		 */
		private HomeScreenActivity mHomeScreenActivity;

		RefreshAuthTokenRequesterTask(HomeScreenActivity homeScreenActivity) {
			mHomeScreenActivity = homeScreenActivity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			RefreshAuthTokenRequester refreshAuthTokenRequester = new RefreshAuthTokenRequester(
					getApplicationContext());
			int refreshAuthTokenRequestReturnCode;
			try {
				refreshAuthTokenRequestReturnCode = refreshAuthTokenRequester
						.requestAuthTokenRefresh();
			} catch (InvalidAuthCredentialsException e) {
				return false;
			}
			if (refreshAuthTokenRequestReturnCode == 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRefreshAuthTokenRequesterTask = null;
			// Closes a progress view left by an earlier fetch; this task creates none.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			if (success) {
				UserDetails oldUserDetails = ((BatteryChargerApplication) getApplicationContext())
						.getUserDetails();
				// Sign-in reuses the stored user details and their remember-me flag.
				boolean rememberMe = oldUserDetails.getRememberMe();

				mTokenSigninRequesterTask = new TokenSigninRequesterTask(oldUserDetails, rememberMe);
				mTokenSigninRequesterTask.execute((Void) null);
			}
			else {
				userLoggedOut();
				launchActivity(HomeScreenActivity.this, LoginActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mRefreshAuthTokenRequesterTask = null;
		}
	}
	
	/**
	 * Shown when the device-list fetch fails; the dialog cannot be cancelled, and OK only
	 * dismisses it without retrying the fetch.
	 */
	public void alertUserThatHeMayNeedToUpgradeAndroidVersionToSix() {
			TextView textMessage = new TextView(this);
			textMessage.setText("Cannot connect to server.\nSomething is preventing connection to the server. If you are attempting to connect through a corporate WiFi network, you may need to turn off WiFi and attempt to connect using a cellular data connection instead.");
			int padding = (int) getResources()
					.getDimension(R.dimen.padding_text);
			textMessage.setPadding(padding, padding, padding, padding);
			textMessage.setGravity(Gravity.CENTER);
			textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.dialog_message_text_size));
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
					errorDialog.setCancelable(false);
					errorDialog.setView(textMessage);
					errorDialog.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					errorDialog.show();
	}

}
