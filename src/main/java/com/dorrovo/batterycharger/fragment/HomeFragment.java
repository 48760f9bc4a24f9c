/*
 * Shows the device list on the home screen and works closely with the hosting HomeScreenActivity,
 * which holds the devices and calls back here through IDevicesList. On attach the fragment
 * registers itself with the activity, and starts a fetch when the activity reports device case -1.
 * Fetched lists arrive in onFetchDeviceListener, are posted to the UI thread and are pushed into a
 * single DeviceListAdapter created on first use. Swiping a row left slides its top layer aside to
 * expose edit and delete buttons, and swiping right slides it back. The static selectedPosition
 * and the adapter's static edit-mode index track which row is chosen or open. Tapping a row opens
 * a detail activity picked by device type, while the bottom bar opens a web page.
 */
package com.dorrovo.batterycharger.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.DetailActivity;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.MonitorDetailActivity;
import com.dorrovo.batterycharger.adapter.DeviceListAdapter;
import com.dorrovo.batterycharger.callback.IDevicesList;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.listener.SwipeGesture;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.galneren.smartcharger.R;

import java.util.List;

public class HomeFragment extends BaseFragment implements IDevicesList,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private View mView;
	private LinearLayout mBanner;
	private Activity activity;

	private ListView mFetchedDeviceList;
	private TextView mNoDeviceFound;

	private DeviceListAdapter adapter;
	private final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Adapter position of the row the user opened, or -1 for none. Being static, it outlives this
	 * instance and is shared by every HomeFragment; onResume and the edit and delete flows reset
	 * it to -1.
	 */
	static int selectedPosition = -1;

	BatteryCharger mBatteryCharger;

	ClickListener clickListener;

	/**
	 * Row position, view and direction of the last swipe. setSwiped clears the view and mode but
	 * keeps the position.
	 */
	private int mSwipeButtonPosition;
	private View mSwipeView;
	private MODE mSwipeMode;
	private SwipeGesture swipeGesture;

	/**
	 * Static, so a listener passed to setListener stays registered across fragment instances.
	 */
	private static ISelectedDeviceUpdate selectedDeviceUpdate;

	public ISwitchFragment iSwitchFragment;

	int mDeviceCase;

	/**
	 * Set by a left swipe; while true, onItemClick ignores taps and the edit and delete buttons
	 * act. It is cleared when a row finishes sliding back.
	 */
	boolean isSwiped;

	/**
	 * Keys for the Bundle extras passed to the detail and edit screens.
	 */
	public static String DEVICE_ONLINE = "isOnline";
	public static String SELECTED_OBJECT = "batteryChargerObject";
	public static String BUNDLE_KEY = "isEdit";
	public static String DEVICE_ID = "deviceId";
	public static String TYPE_ID = "typeId";
	public static String DEVICE_NAME = "deviceName";
	public static String DEVICE_PASSWORD="devicePassword";
	public static String DEVICE_CODE_NAME = "deviceCodeName";
	public static String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";

	enum MODE {
		RIGHT, LEFT
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_home, container, false);

		initializeComponent();

		return mView;
	}

	/**
	 * initialise view components of home fragment
	 */
	public void initializeComponent() {

		mFetchedDeviceList = mView.findViewById(R.id.device_list_view);
		mNoDeviceFound = mView.findViewById(R.id.no_device_text);

		mBanner = mView.findViewById(R.id.bottom_bar);
		mBanner.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The cast means the fragment can only be attached to a HomeScreenActivity; any other host
		// throws ClassCastException here.
		HomeScreenActivity activity1 = (HomeScreenActivity) activity;
		activity1.iDevicesList = this;
		iSwitchFragment = (ISwitchFragment) activity;
		// Tells the host that nothing is selected yet, using -1, the no-selection value used
		// throughout this class.
		iSwitchFragment.onItemSelect(-1);
		Log.i(TAG, "on Attach : " + activity1.getDeviceCase());
		// Attaching triggers a fetch only when the activity reports device case -1.
		if(activity1.getDeviceCase()==-1){
			activity1.invokeFetchRequest();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds the screen from devices the activity already holds. Case 0 only sets visibility
		// as for an empty list, and any other case repopulates the adapter.
		if (((HomeScreenActivity) getActivity()).getDevices() != null) {
			if(((HomeScreenActivity)activity).getDeviceCase()==0){
				setViewAfterFetchingDevice(0);
			}else{
				populateDeviceList(((HomeScreenActivity) getActivity()).getDevices());
			}

		}

		// Returning to this screen clears the selection and the adapter's edit-mode row.
		selectedPosition = -1;
		DeviceListAdapter.setInEditMode(selectedPosition);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Clears the adapter's static edit-mode index, which would otherwise outlive this view.
		DeviceListAdapter.setInEditMode(-1);
	}

	@Override
	public void onFetchDeviceListener(final List<AbstractDevice> fetchedDevicesForUI) {
		if (fetchedDevicesForUI != null) {
			// A null list is ignored. Otherwise the list is updated on the UI thread, because
			// views may only be touched there.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("UI thread", "I am the UI thread");
					populateDeviceList(fetchedDevicesForUI);
					// With a row selected, the listener receives the charger now at
					// selectedPosition. getUpdatedObject yields null when that lookup fails, and
					// the listener is called with null in that case too.
					if (selectedPosition != -1) {
						BatteryCharger charger = getUpdatedObject();
						if (charger != null) {
							try {
								getListener().onSelectedDeviceUpdated(charger);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							getListener().onSelectedDeviceUpdated(charger);
						}

					}
				}
			});

		}
	}

	public void populateDeviceList(List<AbstractDevice> fetchedDevicesForUI) {

		Log.d(TAG, adapter + " " + swipeGesture);

		// Save offset of the first item in the list
		int index = mFetchedDeviceList.getFirstVisiblePosition();
		// A list with no children has no first view, so the saved offset falls back to 0.
		View v = mFetchedDeviceList.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// Visibility is set from the new size before the data changes, so an empty result shows
		// the no-device text.
		setViewAfterFetchingDevice(fetchedDevicesForUI.size());

		// Later fetches reuse the adapter and only swap its data. The first fetch creates the
		// adapter, wires item clicks and installs the swipe handler once.
		if (adapter != null) {
			adapter.notifyDataSet(fetchedDevicesForUI);

			// Restore offset of the first item in the list
			mFetchedDeviceList.setSelectionFromTop(index, top);

			Log.d(TAG, "click status : " + getmSwipeView() + " "
					+ getmSwipeButtonPosition() + " " + getmSwipeMode());
		} else {

			adapter = new DeviceListAdapter(getActivity(),
					fetchedDevicesForUI, this);

			mFetchedDeviceList.setAdapter(adapter);

			mFetchedDeviceList.setOnItemClickListener(this);
			if (swipeGesture == null) {
				setSwipeEdiDelete();
			}

		}

	}

	/**
	 * Chooses which of the list and the no-device text is visible. Until DeviceManager reports a
	 * successful response, both stay hidden so that a pending fetch is not shown as "no devices";
	 * after that, size 0 shows the text and any other size shows the list. A detached fragment
	 * passes a null context to DeviceManager.
	 */
	private void setViewAfterFetchingDevice(int size) {
		Activity activity = getActivity();
		Context context = activity != null ? activity.getApplicationContext() : null;
		if (DeviceManager.getInstance(context)
                .haveWeRequestedDevicesAndReceivedASuccessfulResponse()) {

			if (size == 0) {
				mFetchedDeviceList.setVisibility(View.GONE);
				mNoDeviceFound.setVisibility(View.VISIBLE);
			} else {
				mFetchedDeviceList.setVisibility(View.VISIBLE);
				mNoDeviceFound.setVisibility(View.GONE);
			}

		} else {// still we have to hit webservice

			mFetchedDeviceList.setVisibility(View.GONE);
			mNoDeviceFound.setVisibility(View.GONE);

		}
	}

	/**
	 * The swipe handler takes over the list's touch events and reports swipes to gestureListener.
	 */
	private void setSwipeEdiDelete() {
		swipeGesture = new SwipeGesture(getActivity(), mFetchedDeviceList,
				gestureListener);

		mFetchedDeviceList.setOnTouchListener(swipeGesture);

	}

	/**
	 * Only horizontal swipes act. A left swipe also sets isSwiped, which blocks row taps until a
	 * row slides back.
	 */
	SwipeGesture.ISwipeGestureListener gestureListener = new SwipeGesture.ISwipeGestureListener() {

		@Override
		public void onSwipeTop() {
		}

		@Override
		public void onSwipeRight(View v, int pos) {
			setmSwipeButtonPosition(pos);

			setmSwipeMode(MODE.RIGHT);

			setmSwipeView(v);

			animateRow(getmSwipeView(), getmSwipeButtonPosition(),
					getmSwipeMode());
		}

		@Override
		public void onSwipeLeft(View v, int pos) {
			setSwiped(true);// consume click event i.e row not clickable

			setmSwipeButtonPosition(pos);

			setmSwipeMode(MODE.LEFT);

			setmSwipeView(v);

			animateRow(getmSwipeView(), getmSwipeButtonPosition(),
					getmSwipeMode());

		}

		@Override
		public void onSwipeBottom() {
		}
	};

	/**
	 * Slides the row's top layer to reveal or hide its edit and delete buttons. Left moves it by
	 * the sum of both button widths, for example 120 px plus 120 px gives -240 px; right moves it
	 * back to 0. Each call sets a fresh ClickListener, bound to this row's adapter position, on
	 * both buttons.
	 */
	private void animateRow(final View v, final int pos, final MODE mode) {

		Log.i(TAG, v + " " + pos + " " + mode);

		RelativeLayout firstLayer = v
				.findViewById(R.id.firstLayer);

		LinearLayout edit = v.findViewById(R.id.edit);

		LinearLayout delete = v.findViewById(R.id.delete);

		ClickListener clickListener = new ClickListener();
		clickListener.setPosition(pos);
		clickListener.setView(v);

		edit.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);

		int editWidth = edit.getWidth();
		int deleteWidth = delete.getWidth();

		switch (mode) {

		case LEFT:

			firstLayer
					.animate()
					.translationX(-(editWidth + deleteWidth))
					.alpha(1.0f)
					.setDuration(
							mFetchedDeviceList.getContext().getResources()
									.getInteger(
											android.R.integer.config_shortAnimTime))
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

							// The edit-mode index is set when the slide starts, but it is posted
							// to the current thread's looper, so it runs after this callback
							// returns.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									DeviceListAdapter.setInEditMode(pos);

								}
							});

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});

			break;

		case RIGHT:

			firstLayer.animate().translationX(0).alpha(1.0f)
					.setDuration(
							mFetchedDeviceList.getContext().getResources()
									.getInteger(
											android.R.integer.config_shortAnimTime))
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// Edit mode and isSwiped are cleared only after the slide back ends,
							// so taps stay blocked while the animation runs.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									DeviceListAdapter.setInEditMode(-1);

									// reset everything
									setSwiped(false);
								}
							});
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});

			break;

		default:
			break;
		}

	}

	/**
	 * Slides every visible row back to 0 except the child at index except. That index counts
	 * visible children rather than adapter positions, so callers subtract the first visible
	 * position.
	 */
	private void resetRow(View againstView, int except) {

		Log.i(TAG, againstView + " " + except);

		Rect hitRect = new Rect();

		int childCount = mFetchedDeviceList.getChildCount();

		for (int i = 0; i < childCount; i++) {

			final View item = mFetchedDeviceList.getChildAt(i);
			item.getHitRect(hitRect);

			RelativeLayout firstLayer = item
					.findViewById(R.id.firstLayer);

			if (except != i) {
				firstLayer
						.animate()
						.translationX(0)
						.alpha(1.0f)
						.setDuration(
								mFetchedDeviceList.getContext()
										.getResources()
										.getInteger(
												android.R.integer.config_shortAnimTime))
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								// Each finished row animation clears isSwiped, along with the
								// swipe mode and view.
								setSwiped(false);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}
						});
			}
		}

	}

	/**
	 * Like the other overload, but it first clears the adapter's edit mode and then slides back
	 * every visible row. It runs after either answer to the delete dialog.
	 */
	private void resetRow() {

		DeviceListAdapter.setInEditMode(-1);

		Rect hitRect = new Rect();

		int childCount = mFetchedDeviceList.getChildCount();

		for (int i = 0; i < childCount; i++) {

			final View item = mFetchedDeviceList.getChildAt(i);
			item.getHitRect(hitRect);

			RelativeLayout firstLayer = item
					.findViewById(R.id.firstLayer);

			firstLayer
					.animate()
					.translationX(0)
					.alpha(1.0f)
					.setDuration(
							mFetchedDeviceList.getContext()
									.getResources()
									.getInteger(
											android.R.integer.config_shortAnimTime))
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							setSwiped(false);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});

		}
	}

	/**
	 * returns latest updated mobject charger
	 */
	public BatteryCharger getUpdatedObject() {

		// Any exception from the lookup, for example a null adapter, leaves mBatteryCharger null
		// instead of propagating.
		try {

			mBatteryCharger = (BatteryCharger) adapter
					.getItem(selectedPosition);

		} catch (Exception e) {
			e.printStackTrace();

			mBatteryCharger = null;
		}

		return mBatteryCharger;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// A row that was just swiped open swallows the tap.
		if (isSwiped()) {
			return;
		}

		// The selection is recorded before navigating, so later fetches can push updates for this
		// charger to the listener.
		selectedPosition = position;
		iSwitchFragment.onItemSelect(position);
		// The cast assumes every list item is a BatteryCharger.
		BatteryCharger selectedObj = (BatteryCharger) adapter.getDeviceById(position);

		final boolean isOnline = selectedObj.isOnline();

		blockDeviceWhileFW(selectedObj);

		// Disable fetching of Devices in background
		DisableFetchingDevices();

		// The detail screen receives the MAC address, the online flag and the whole device as a
		// Serializable.
		Bundle bundle = new Bundle();
		bundle.putString("macAddress",
				((BatteryCharger) adapter.getDeviceById(position))
						.getMacAddress());
		bundle.putBoolean(DEVICE_ONLINE, isOnline);
		bundle.putSerializable(
				SELECTED_OBJECT,
				adapter.getDeviceById(position));
		HomeScreenActivity activity = (HomeScreenActivity) getActivity();
		activity.setGoingToDetailScreen();

		if (activity != null) {
			// Device type 0 opens DetailActivity and type 1 opens MonitorDetailActivity; any other
			// type opens nothing.
			switch (selectedObj.getDeviceType()) {
			case 0:
				BatteryChargerApplication.launchActivity(activity, DetailActivity.class, false, bundle);
				break;

			case 1:
				BatteryChargerApplication.launchActivity(activity, MonitorDetailActivity.class, false, bundle);
				break;

			}
		}
	}

	/**
	 * Handles the edit and delete buttons of one swiped row. position is the adapter position,
	 * which animateRow sets before the listener is attached.
	 */
	public class ClickListener implements View.OnClickListener {

		private int position;
		private View view;

		public ClickListener(int pos) {
			position = pos;
		}

		public ClickListener() {
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setView(View view) {
			this.view = view;
		}

		@Override
		public void onClick(final View v) {

			// resetRow skips a child index, so the adapter position is taken to one.
			resetRow(view, position - mFetchedDeviceList.getFirstVisiblePosition());

			// Fetching is disabled for both buttons, even when the action below is skipped.
			DisableFetchingDevices();

			BatteryCharger batteryCharger = (BatteryCharger) adapter.getDeviceById(position);
			switch (v.getId()) {
			case R.id.edit:

				// Edit goes ahead only while no upgrade is running and a row is still swiped open;
				// otherwise the click does nothing beyond the reset above.
				if (!batteryCharger.isUpgradeGoingOn() && isSwiped) {

					selectedPosition = -1;

					StopPeriodicUpdate();

					Bundle bundle = new Bundle();
					bundle.putBoolean(BUNDLE_KEY, true);
					// Only non-empty fields are added, so the edit screen must handle keys that
					// are absent.
					if (!TextUtils.isEmpty(batteryCharger.getTLDeviceId())) {
						bundle.putString(DEVICE_ID, batteryCharger.getTLDeviceId());
					}
					if (!TextUtils.isEmpty(batteryCharger.getmTypeId())) {
						bundle.putString(TYPE_ID, batteryCharger.getmTypeId());
					}
					if (!TextUtils.isEmpty(batteryCharger.getMacAddress())) {
						bundle.putString(DEVICE_CODE_NAME, batteryCharger.getMacAddress());
					}
					if (!TextUtils.isEmpty(batteryCharger.getmChargerName())) {
						bundle.putString(DEVICE_NAME, batteryCharger.getmChargerName());
					}
					if (!TextUtils.isEmpty(batteryCharger.getSerialNumber())) {
						bundle.putString(DEVICE_SERIAL_NUMBER, batteryCharger.getSerialNumber());
					}

					BaseFragment fragment;

					// The serial prefix SC30 picks AddMonitorFragment. SC20, SC21 and any other
					// prefix pick AddChargerFragment.
					if (batteryCharger.getSerialNumber().startsWith("SC30")) {

						fragment = new AddMonitorFragment();

					} else if (batteryCharger.getSerialNumber().startsWith("SC20")
							|| batteryCharger.getSerialNumber().startsWith("SC21")) {

						fragment = new AddChargerFragment();

					} else {

						fragment = new AddChargerFragment();
					}

					fragment.setArguments(bundle);
					((HomeScreenActivity) getActivity())
					.switchToEditFragment(fragment);
				}
				break;

			case R.id.delete:

				if (!batteryCharger.isUpgradeGoingOn() && isSwiped) {

					StopPeriodicUpdate();

					// A custom TextView is used instead of a plain message so that its padding,
					// centring and pixel text size can be set. The dialog cannot be dismissed
					// without choosing an answer.
					TextView tv = new TextView(getActivity());
					tv.setText(getString(R.string.dialog_message) + " "  + batteryCharger.getSerialNumber() + "?");
					int padding = (int) getResources().getDimension(R.dimen.padding_text);
					tv.setPadding(padding,padding,padding, padding);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));

					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setCancelable(false);
					alert.setView(tv);
					
					alert.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Either answer clears the selection and slides every row
									// back; only yes removes the item at this row's position from
									// the adapter.
									selectedPosition = -1;
									if (adapter != null) {

										adapter.removeItem(position);

										resetRow();
									}
									dialog.dismiss();
								}
							});

					alert.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									selectedPosition = -1;
									resetRow();
									dialog.dismiss();
								}

							});

					alert.show();

				}

				break;

			default:
				break;

			}
		}

	}

	/**
	 * Only the bottom bar is handled. It opens the website URL from resources in whatever app
	 * handles ACTION_VIEW.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bottom_bar:

			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
			startActivity(browserIntent);
			break;

		default:
			break;
		}
	}

	private void blockDeviceWhileFW(BatteryCharger batteryCharger) {
		if (batteryCharger.isUpgradeGoingOn()) {

		}
	}

	/**
	 * Receives the selected charger again after each fetch while a row is selected; the argument
	 * can be null.
	 */
	public interface ISelectedDeviceUpdate {

		void onSelectedDeviceUpdated(BatteryCharger charger);

	}

	public int getmSwipeButtonPosition() {
		return mSwipeButtonPosition;
	}

	public void setmSwipeButtonPosition(int mSwipeButtonPosition) {
		this.mSwipeButtonPosition = mSwipeButtonPosition;
	}

	public MODE getmSwipeMode() {
		return mSwipeMode;
	}

	public void setmSwipeMode(MODE mSwipeMode) {
		this.mSwipeMode = mSwipeMode;
	}

	public View getmSwipeView() {
		return mSwipeView;
	}

	public void setmSwipeView(View mSwipeView) {
		this.mSwipeView = mSwipeView;
	}

	public boolean isSwiped() {
		return isSwiped;
	}

	/**
	 * Setting the flag either way also drops the swipe mode and view, but keeps the swipe
	 * position.
	 */
	public void setSwiped(boolean swiped) {
		this.isSwiped = swiped;
		// reset Mode and Button .
		this.mSwipeMode = null;
		this.mSwipeView = null;
	}

	/**
	 * True from a row tap until selectedPosition is next reset to -1.
	 */
	public boolean isItemSelected() {

		return selectedPosition != -1;
	}

	public void setListener(ISelectedDeviceUpdate listener){
		selectedDeviceUpdate =  listener;
	}
	
	
	public ISelectedDeviceUpdate getListener(){
		return selectedDeviceUpdate;
	}
}
