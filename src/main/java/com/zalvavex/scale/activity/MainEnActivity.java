/*
 * Runs the app's main tabbed screen and manages its link to a Bluetooth LE body scale. A pager
 * holds the home page, the weight-diary page and any further tab pages, and a radio group of tab
 * buttons is kept in step with it. On each resume the activity checks Bluetooth and starts a
 * background loop that scans in 20-second windows. A scan result named "Body-Scale" either feeds
 * the home fragment straight from its advertisement or leads to binding BluetoothLeService for a
 * GATT connection, whose events return through a broadcast receiver. At startup it asks a server
 * about app updates, and when the network comes back it uploads a weight that was saved in
 * preferences while offline. Subclasses can replace the layout and the tabs after page 1.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.fragment.MenuMainFragment;
import com.zalvavex.scale.fragment.MenuMineEnFragment;
import com.zalvavex.scale.fragment.MenuWeightHistoryFragment;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.UpdateCilent;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.service.BluetoothLeService;
import com.zalvavex.scale.service.StepService;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.TouchViewPager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainEnActivity extends FragmentActivity {
	/**
	 * TAG comes from getClass(), so a subclass logs and reports page analytics under its own
	 * simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	protected TouchViewPager main_container;
	private RadioGroup menu_radiogroup;
	protected RadioButton main_menu_btn, weight_diary_menu_btn, mine_menu_btn,
	discovery_menu_btn;
	private TextView network_notice_lab;
	private int backPressCount = 0;

	protected ArrayList<Fragment> fragmentList;
	/**
	 * Holds one flag per pager slot, read at position modulo 4 in
	 * MyFragmentPagerAdapter.instantiateItem. A true flag makes that slot's fragment be replaced
	 * by the list entry once, and the flag is then cleared.
	 */
	boolean[] fragmentsUpdateFlag = { false, false, false, false};
	private MyFragmentPagerAdapter fragmentPagerAdapter;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Length of each scan window in milliseconds. The scan loop calls startLeScan, sleeps 20000 ms
	 * (20 s), stops the scan and then starts again.
	 */
	private static final long SCAN_PERIOD = 20000;

	/**
	 * Written on the UI thread and read by the scan loop thread, so it is volatile. It is true
	 * from the moment scanLeDevice(true) starts a loop until scanLeDevice(false) runs.
	 */
	private volatile boolean mScanning;

	/**
	 * Incremented by every scanLeDevice(true) that starts a loop. A loop thread exits as soon as
	 * this value no longer matches the one it captured, so a loop from an earlier start ends after
	 * its current sleep instead of scanning alongside the new loop.
	 */
	private volatile int mScanGeneration;

	private BluetoothLeService mBluetoothLeService;
	/**
	 * Address of the scale to connect to over GATT. onLeScan adopts the address of a scale that
	 * does not match this one, and it is saved under "last_device_address" once the connection is
	 * made.
	 */
	private String mDeviceAddress;

	/**
	 * mNetworkStateReceiver handles this action exactly like a connectivity change.
	 */
	public static final String UPDATE = "com.zalvavex.scale.activity.MainActivity.update";
	/**
	 * Result codes checked in onActivityResult; either one refreshes page 2 through updateMine.
	 */
	public static final int updateDiscovery = 993;
	public static final int updateMine = 992;
	// Broadcast action that closes this activity
	public static final String FINISH = "com.zalvavex.scale.activity.MainActivity.finish";

	/**
	 * Compared with both the request code and the result code in onActivityResult; a match on
	 * either clears the weight shown on the home page.
	 */
	public static final int FromHealthyReport = 99;

	/**
	 * A request code of this value with no scan running makes onActivityResult start scanning.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private BTBroadcastReceiver mBTReceiver;

	private Resources res;

	/**
	 * Screen density read in onCreate and used to size the tab icons in initView.
	 */
	private float density;
	/**
	 * Set to true by every broadcast mGattUpdateReceiver receives, whatever its action.
	 */
	private boolean gattResponse = false;

	/**
	 * Cleared when resertHandler gets a message whose what is 1.
	 */
	private boolean fromBroadCast = false;

	// Whether the user has already been asked to turn on Bluetooth
	private boolean isAskOpenBle = false;
	// Broadcast weight data is ignored for the first 3 seconds
	private boolean isFirstGetFromBroadCast = true;
	/**
	 * Public and static so other screens can set it. The next time the home page is selected,
	 * MenuMainFragment.index() runs once and the flag goes back to false.
	 */
	public static boolean ifChangeFB = false;

	/*
	 * Handles network changes and the finish broadcast
	 */
	public BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FINISH closes the activity. CONNECTIVITY_CHANGE and UPDATE both fall through to the
			// network check below.
			if (intent.getAction().equals(FINISH)) {
				finish();
			} else {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetworkInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileNetworkInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean mobileConnected = mobileNetworkInfo != null
						&& mobileNetworkInfo.isConnected();

				// If Wi-Fi or mobile data is connected, the saved offline weight is retried and
				// the notice is hidden; with neither connected, the notice is shown.
				if (wifiNetworkInfo.isConnected()
						|| mobileConnected) {
					recordWeight();
					network_notice_lab.setVisibility(View.GONE);
				} else if (!wifiNetworkInfo.isConnected()
						&& !mobileConnected) {
					if (!wifiNetworkInfo.isConnected()
							&& !mobileConnected) {
						network_notice_lab.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	private boolean hasRecord = false;

	// Receives GATT events from BluetoothLeService
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			gattResponse = true;

			// Each branch reaches the home page as fragmentList index 0, cast to MenuMainFragment.
			// Its own try block keeps a failing fragment call from skipping the steps that follow.
			if ("com.zalvavex.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				try {
					if (fragmentList != null && fragmentList.size() > 0
							&& fragmentList.get(0) != null) {
						MenuMainFragment f1 = (MenuMainFragment) fragmentList
								.get(0);
						f1.findServices();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The address is saved outside the try block, so it is stored even if the
				// service-discovery call throws.
				PreferenceUtil.setString(MainEnActivity.this,
						"last_device_address", mDeviceAddress);

				HLog.d(TAG, "onReceive", "ACTION_GATT_CONNECTED");
			} else if ("com.zalvavex.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				try {
					if (fragmentList != null && fragmentList.size() > 0
							&& fragmentList.get(0) != null) {
						MenuMainFragment f1 = (MenuMainFragment) fragmentList
								.get(0);

						f1.disconnectedUIState();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A lost connection restarts scanning while Bluetooth is still on.
				// scanLeDevice(true) does nothing if a loop is already running, and clearing
				// bleConnected below lets onLeScan connect again.
				if (mBluetoothAdapter != null
						&& mBluetoothAdapter.isEnabled()) {
					try {
						scanLeDevice(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				GVariable.bleConnected = false;

			} else if ("com.zalvavex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				try {

					if (fragmentList != null && fragmentList.size() > 0
							&& fragmentList.get(0) != null) {
						MenuMainFragment f1 = (MenuMainFragment) fragmentList
								.get(0);

						f1.connectedUIState();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("com.zalvavex.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

				try {
					if (fragmentList != null && fragmentList.size() > 0
							&& fragmentList.get(0) != null) {
						MenuMainFragment f1 = (MenuMainFragment) fragmentList
								.get(0);

						f1.connectedUIState();

						// The payload arrives as a byte-array extra, and the same bytes feed both
						// the weight readout and the battery readout.
						byte[] data = intent
								.getByteArrayExtra("com.zalvavex.bluetooth.le.EXTRA_DATA");

						Log.i(TAG, "home.data=" + data);
						f1.updateWeight(data);
						f1.updateBattery(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	// Binds to BluetoothLeService and connects to the current device
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is the service's LocalBinder, which hands the activity the service object
			// itself.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				HLog.e(TAG, "ServiceConnection",
						"Unable to initialize Bluetooth");
				finish();
			}
			// Connects to mDeviceAddress on the UI thread once the service is bound. A bindService
			// call made from onLeScan opens its connection through this step.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						mBluetoothLeService.connect(mDeviceAddress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so the next matching scan result binds the service again rather than calling
			// connect on a stale reference.
			mBluetoothLeService = null;
		}
	};

	private Handler resertHandler = new Handler() {

		public void handleMessage(Message msg) {

			// A message whose what is 1 resets fromBroadCast to false; any other value is ignored.
			switch (msg.what) {

			case 1:
				fromBroadCast = false;

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(MainEnActivity.this).onAppStart();
		// requestWindowFeature has to run before setContentView, which is why the title bar is
		// dropped here, ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		density = res.getDisplayMetrics().density;
		// Registered before the layout is built; it stays registered until onDestroy.
		registerBTReceiver();
		// Subclasses override getLayoutId, so the layout can differ while the view ids looked up
		// in initView stay the same.
		setContentView(getLayoutId());
		initMain();
		// After 1.5 s, prompts the user to stand on the scale when HkApplication.isZh returns
		// false. The Handler is created on the main thread, so the toast runs there.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					if (!HkApplication.isZh(MainEnActivity.this)) {
						HLog.showToast(MainEnActivity.this, res.getString(R.string.please_stand_on_the_scale), Toast.LENGTH_SHORT);
					}
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 1500);
	}

	/**
	 * Layout of this screen; MainActivity gives its own with the discovery tab.
	 */
	protected int getLayoutId() {
		return R.layout.activity_main_en;
	}

	private void initMain() {
		initView();
		// StepService is started on every creation of this activity; calling startService on a
		// service that is already running only delivers another start request.
		startCountSteps();
		IntentFilter netIntentFilter = new IntentFilter();
		netIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		netIntentFilter.addAction(FINISH);
		netIntentFilter.addAction(UPDATE);
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(mNetworkStateReceiver, netIntentFilter);

		checkUpdate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each teardown step has its own try block, so an exception in one step does not stop the
		// later ones.
		try {
			scanLeDevice(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mBluetoothLeService != null) {

				// Posted to the UI thread so that disconnect runs on the same thread as connect.
				runOnUiThread(new Runnable() {
					public void run() {
						mBluetoothLeService.disconnect();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(mNetworkStateReceiver);
			unregisterBTReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mBluetoothLeService != null) {
				unbindService(mServiceConnection);
				mBluetoothLeService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// System.exit(0) ends the whole process after teardown, which also stops any running scan
		// loop thread and any pending handler callbacks.
		System.exit(0);

	}

	// Asks the server whether a newer app version is available
	private void checkUpdate() {

		// OkHttp calls these methods off the main thread, so both paths switch to the UI thread
		// before showing a toast or a dialog.
		Callback callback = new Callback() {
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						HLog.showToast(MainEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
					}
				});
			}

			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body()
							.string());
					runOnUiThread(new Runnable() {
						public void run() {

							// Only a result holding versionCheck with needUpdate "Y" opens the
							// dialog. Example:
							// {"result":{"versionCheck":{"needUpdate":"Y","allowSkip":"N"}}} gives
							// status "force". If allowSkip is missing, optString returns "", which
							// gives "recommend".
							JSONObject result = jsonObject
									.optJSONObject("result");
							if (result != null) {
								JSONObject versionCheck = result
										.optJSONObject("versionCheck");
								if (versionCheck != null) {
									final String needUpdate = versionCheck
											.optString("needUpdate");
									final String allowSkip = versionCheck
											.optString("allowSkip");
									final String verDesc = versionCheck
											.optString("verDesc");

									final String httpurl = versionCheck
											.optString("downloadUrl");

									if (needUpdate != null
											&& needUpdate.equals("Y")) {
										Map<String, String> map = new HashMap<String, String>();

										if (allowSkip != null
												&& allowSkip.equals("N")) {
											map.put("status", "force");
										} else {
											map.put("status", "recommend");
										}

										map.put("url", httpurl);
										map.put("info", verDesc);
										UpdateCilent.getUpdateClient()
												.showDialog(
														MainEnActivity.this,
														map, true);
									}

								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// LinkedHashMap keeps the query parameters in insertion order when they are attached to
		// Urls.address.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String requestId = HkApplication.application.getAppId();
		String imei = HkApplication.getIMEI(this);
		params.put("requestId", requestId);

		params.put("deviceId", tm.getDeviceId());
		params.put("method", "start");
		// Sends the manifest versionCode from getVersion, or 0 if the package lookup fails.
		params.put("appVersion", getVersion() + "");
		params.put("deviceModel", android.os.Build.MODEL);
		params.put("platType", "A");
		params.put("platDesc", android.os.Build.VERSION.RELEASE);

		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);

		Request request = new Request.Builder().url(requestUrl).build();

		OkHttpUtil.get(request, callback);
	}

	/**
	 * Reads this package's versionCode from the PackageManager and returns 0 when it cannot be
	 * found.
	 */
	private int getVersion() {
		int localVersion = 0;
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			localVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	// Uploads a weight that was stored while offline
	private void recordWeight() {

		// The upload needs all of these: a non-empty "record_weight_user_token", a "record_weight"
		// other than "0", a value different from "recorded_weight", and a weight of at least 10.
		// Example: "62.5" against a recorded "0" is uploaded; "62.5" against "62.5" stops; "8.0"
		// stops.
		try {
			if (!hasRecord) {
				String fbmsgToken = PreferenceUtil.getString(this,
						"record_weight_user_token", null);
				String pWeight;
				if (!TextUtils.isEmpty(fbmsgToken)) {
					try {
						// Before uploading, the stored token is also reported to MobclickAgent as
						// the sign-in id.
						MobclickAgent.onProfileSignIn(fbmsgToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pWeight = PreferenceUtil.getString(this,
							"record_weight", "0");
					if (!pWeight.equals("0")) {
						float recorded_weight = Float
								.parseFloat(PreferenceUtil.getString(this,
										"recorded_weight", "0"));

						// The stored strings are compared as floats, so "62.50" and "62.5" count
						// as the same weight.
						if (Float.parseFloat(pWeight) != recorded_weight) {
							try {
								// Weights below 10 are not uploaded
								if (Float.parseFloat(pWeight) < 10) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// This weight was already uploaded
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
				// Form POST to Urls.address with method "recordWeight"; the stored weight string
				// is sent unchanged.
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = HkApplication.getIMEI(this);
				builder.add("requestId", requestId);
				builder.add("msgToken", fbmsgToken);
				builder.add("deviceId", imei);
				builder.add("method", "recordWeight");
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());
				builder.add("weight", pWeight);
				final Request request = new Request.Builder()
						.url(Urls.address).post(builder.build()).build();
				HLog.v(TAG, "request", request.urlString());

				Callback callback = new Callback() {
					public void onFailure(final Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									HLog.showToast(MainEnActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					public void onResponse(Response response) throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							runOnUiThread(new Runnable() {
								public void run() {
									String error = jsonObject
											.optString("error");

									// If the "error" field contains "500", it is only logged, and
									// the saved weight stays for the next connectivity change.
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG, "index/setRequestURI", error);

									} else {
										JSONObject result = jsonObject
												.optJSONObject("result");
										// Uploaded: clear the stored weight
										if (result != null) {
											try {
												// Clearing the token makes the next recordWeight
												// call return at the token check, so a later
												// connectivity change does not send the same weight
												// again.
												PreferenceUtil
														.setString(
																MainEnActivity.this,
																"record_weight_user_token",
																null);
												
												PreferenceUtil
												.setString(
														MainEnActivity.this,
														"record_weight",
														"0");
												// Lets the duplicate check in MenuMainFragment see the retried upload.
												PreferenceUtil.setString(MainEnActivity.this, "recorded_weight", pWeight);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
						} catch (Exception e1) {
							// A body that is not valid JSON is printed, and the saved weight is
							// left in place.
							e1.printStackTrace();
						}
					}
				};

				OkHttpUtil.post(request, callback);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startCountSteps() {
		Intent intent = new Intent(this, StepService.class);
		startService(intent);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The offline notice starts visible or hidden according to the current network state;
		// later changes arrive through mNetworkStateReceiver.
		network_notice_lab = (TextView) findViewById(R.id.network_notice_lab);
		try {
			if(HkApplication.application.isNetworkConnected()){
				network_notice_lab.setVisibility(View.GONE);
			}else{
				network_notice_lab.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		main_container = (TouchViewPager) findViewById(R.id.main_container);
		main_container.setCanScroll(false);
		menu_radiogroup = (RadioGroup) findViewById(R.id.menu_radiogroup);
		main_menu_btn = (RadioButton) findViewById(R.id.main_menu_btn);
		weight_diary_menu_btn = (RadioButton) findViewById(R.id.weight_diary_menu_btn);

		mine_menu_btn = (RadioButton) findViewById(R.id.mine_menu_btn);
		discovery_menu_btn = (RadioButton) findViewById(R.id.discovery_menu_btn);

		// Icons are 27 dp square, so at density 2.0 they are 54 px. setCompoundDrawables draws at
		// the bounds set here. The discovery button gets no icon in this method.
		int drawWidth = (int) (27 * density);
		Drawable main_drawable = res.getDrawable(R.drawable.menu_main_icon);
		main_drawable.setBounds(0, 0, drawWidth, drawWidth);
		main_menu_btn.setCompoundDrawables(null, main_drawable, null, null);

		Drawable weight_diary_drawable = res.getDrawable(R.drawable.menu_weight_diary_icon);
		weight_diary_drawable.setBounds(0, 0, drawWidth, drawWidth);
		weight_diary_menu_btn.setCompoundDrawables(null, weight_diary_drawable, null, null);

		Drawable mine_drawable = res.getDrawable(R.drawable.menu_mine_icon);
		mine_drawable.setBounds(0, 0, drawWidth, drawWidth);
		mine_menu_btn.setCompoundDrawables(null, mine_drawable, null, null);
		initFragment();
	}

	private void initFragment() {
		// Home is page 0 and weight diary is page 1. addTabs appends the rest, and the listeners,
		// onActivityResult and updateMine all rely on these indexes.
		MenuMainFragment menuMainFragment = new MenuMainFragment();
		MenuWeightHistoryFragment menuWeightHistoryFragment = new MenuWeightHistoryFragment();

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(menuMainFragment);
		fragmentList.add(menuWeightHistoryFragment);
		addTabs(fragmentList);

		// The "item" extra picks the start tab, and values past the last tab become the last.
		int item = getIntent().getIntExtra("item", 0);
		// Example: with three pages, an "item" of 5 becomes 2.
		if (item >= fragmentList.size()) {
			item = fragmentList.size() - 1;
		}

		MainTabOnChangListener mainTabOnChangListener = new MainTabOnChangListener();

		menu_radiogroup.setOnCheckedChangeListener(mainTabOnChangListener);

		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);

		// A limit of 3 keeps up to three pages on each side of the current page, which covers
		// every page of a three- or four-page list.
		main_container.setOffscreenPageLimit(3);
		main_container.setAdapter(fragmentPagerAdapter);
		main_container.setOnPageChangeListener(new MyOnPageChangeListener());
		main_container.setCurrentItem(item, false);
	}

	/**
	 * Adds the tabs after home and weight diary, in page order: here mine (page 2).
	 */
	protected void addTabs(ArrayList<Fragment> list) {
		list.add(new MenuMineEnFragment());
	}

	/**
	 * Shows the page of a checked tab button other than home and weight diary.
	 */
	protected void onTabChecked(int checkedId) {
		// Every tap on the mine button calls initFragment on page 2, which is expected to be a
		// MenuMineEnFragment.
		if (checkedId == R.id.mine_menu_btn) {
			try {
				main_container.setCurrentItem(2, false);
				MenuMineEnFragment fragment4 = (MenuMineEnFragment) fragmentList
						.get(2);
				fragment4.initFragment();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the tab button of a selected page other than home and weight diary.
	 */
	protected void onTabPageSelected(int position) {
		// Whether page 2 was reached by a swipe or by setCurrentItem, its button is checked and
		// the fragment reloads its layout and data.
		if (position == 2) {
			mine_menu_btn.setChecked(true);
			try {
				final MenuMineEnFragment fragment4 = (MenuMineEnFragment) fragmentList.get(2);
				fragment4.update_my_discovery_layout();
				fragment4.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Press back twice within 3 seconds to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a hint and sets backPressCount to 1 for 3 s. A second press inside
		// that window finishes the activity. For example, presses at 0 s and 2 s exit, while
		// presses at 0 s and 4 s only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && backPressCount == 0) {
			HLog.showToast(this, R.string.click_again_to_out, Toast.LENGTH_SHORT);
			backPressCount++;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The delayed decrement returns the count to 0 three seconds after the first
					// press.
					backPressCount--;
				}
			}, 3 * 1000);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && 1 == backPressCount) {
			this.finish();
			return true;
		}
		// All other keys, and back presses outside the two handled counts, get the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Runs for both swipes and tab taps that change the page. It hides the offline notice when
		 * the network is back but never shows it.
		 */
		public void onPageSelected(int position) {
			try {
				if (HkApplication.application.isNetworkConnected()) {
					network_notice_lab.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checking the page's button keeps the radio group in step with the pager. setChecked
			// on a button that is already checked does not notify the group again, so a tap
			// followed by this page change ends after one round.
			switch (position) {
			case 0:
				main_menu_btn.setChecked(true);
				try {
					if (fragmentList != null && fragmentList.size() > 0
							&& fragmentList.get(0) != null) {
						MenuMainFragment f1 = (MenuMainFragment) fragmentList
								.get(0);

						if (f1 != null) {
							// Every time the home page is shown, the shown weight and
							// GVariable.currentWeight are reset to 0.
							f1.clearWeightData();
							GVariable.currentWeight = 0;
							if (ifChangeFB) {
								f1.index();
								ifChangeFB = false;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				weight_diary_menu_btn.setChecked(true);
				break;
			// Pages from 2 up go to onTabPageSelected, which subclasses extend.
			default:
				onTabPageSelected(position);
				break;
			}
		}

	}

	// Switches pages when a bottom tab is selected
	private class MainTabOnChangListener implements
			RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Home only switches the page. Weight diary also calls setFragment on page 1. Any
			// other id goes to onTabChecked.
			switch (checkedId) {
			case R.id.main_menu_btn:

				try {
					main_container.setCurrentItem(0, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.weight_diary_menu_btn:
				try {
					main_container.setCurrentItem(1, false);

					MenuWeightHistoryFragment fragment2 = (MenuWeightHistoryFragment) fragmentList
							.get(1);
					fragment2.setFragment();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				onTabChecked(checkedId);
				break;
			}
		}
	}

	/**
	 * Adapter over the shared fragmentList. getItem returns the list entry itself, so the pager
	 * uses the instances the activity holds.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.fm = fm;
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {

			return list.get(position);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// super.instantiateItem returns the fragment the FragmentManager already holds for
			// this slot or, on first use, the one getItem supplies.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			String fragmentTag = fragment.getTag();
			// When the slot's flag is set, the held fragment is removed and the list entry is
			// added under the same tag in one committed transaction. The flag is then cleared, so
			// this happens once each time the flag is set.
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);

				fragment = list.get(position % list.size());
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();
				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

	}

	// Reacts to the Bluetooth adapter being turned on or off
	public class BTBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// EXTRA_STATE defaults to -1, which matches neither branch, so in-between states
				// such as turning on are ignored.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					// When Bluetooth is turned on from the dialog in initBlueTooth, both this call
					// and that method's delayed call request a scan; the second one finds
					// mScanning true and does nothing.
					scanLeDevice(true);
					try {
						if (fragmentList != null && fragmentList.size() > 0) {
							MenuMainFragment f1 = (MenuMainFragment) fragmentList
									.get(0);
							if (f1 != null  && res != null) {
								f1.setState_lab(res.getString(R.string.searching_device));
							}
						}
					} catch (NotFoundException e) {
						e.printStackTrace();
					}

				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {

					try {
						// Turning Bluetooth off stops the scan loop, drops the GATT connection and
						// asks the user to turn Bluetooth back on.
						scanLeDevice(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (mBluetoothLeService != null) {
							mBluetoothLeService.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (fragmentList != null && fragmentList.size() > 0) {
							MenuMainFragment f1 = (MenuMainFragment) fragmentList
									.get(0);
							if (f1 != null && res != null) {
								f1.setState_lab(res.getString(R.string.please_open_ble));
							}
						}

					} catch (NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void registerBTReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mBTReceiver = new BTBroadcastReceiver();
		// Registered on the application context, so unregisterBTReceiver has to unregister it from
		// that same context.
		this.getApplication().registerReceiver(mBTReceiver, intent);
	}

	private void unregisterBTReceiver() {
		this.getApplication().unregisterReceiver(mBTReceiver);
	}

	// Checks BLE support, asks to turn Bluetooth on, or starts scanning
	private void initBlueTooth() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			HLog.showToast(this, R.string.ble4_not_supported, Toast.LENGTH_LONG);
			finish();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			HLog.showToast(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_LONG);
			finish();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				// isAskOpenBle is only ever set to true, so the dialog appears at most once per
				// activity instance, even though onResume calls this method every time.
				if (!isAskOpenBle) {

					final AlertDialog.AlertListener2 askopenble_alertListener = new AlertDialog.AlertListener2() {
						public void alert() {

							try {
								// After enable() is called, a scan is requested 500 ms later.
								mBluetoothAdapter.enable();
								new Handler().postDelayed(new Runnable() {
									public void run() {
										scanLeDevice(true);

									}
								}, 500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					AlertDialog alert2 = new AlertDialog(this,
							askopenble_alertListener, res.getString(R.string.if_open_ble), res.getString(R.string.sure));

					alert2.show();
					isAskOpenBle = true;
				}

			} else {
				if (!mScanning) {
					scanLeDevice(true);
				}
			}
		}
	}

	private static IntentFilter gattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_DATA_AVAILABLE");

		// BluetoothDevice.ACTION_UUID matches no branch of mGattUpdateReceiver, so it only sets
		// gattResponse.
		intentFilter.addAction(BluetoothDevice.ACTION_UUID);

		return intentFilter;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		initBlueTooth();
		try {
			// Registered on each resume and unregistered in onPause, so GATT events reach this
			// screen only while it is in front.
			registerReceiver(mGattUpdateReceiver, gattUpdateIntentFilter());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Starts a repeating scan loop, or stops scanning
	private void scanLeDevice(final boolean enable) {
		HLog.v(TAG, "scanLeDevice", "enable=" + enable);
		// A second enable while a loop is running does nothing. A disable always clears the flag
		// and issues a stop.
		if (enable && !mScanning) {
			mScanning = true;
			final int generation = ++mScanGeneration;
			Thread loopThread = new Thread(new Runnable() {
				public void run() {
					// Scans back to back in 20 s windows until scanning is disabled or a newer
					// loop replaces this one.
					while (mScanning && generation == mScanGeneration) {
						try {
							mBluetoothAdapter.startLeScan(mLeScanCallback);
							// Stops scanning after a pre-defined scan period.
							try {
								Thread.sleep(SCAN_PERIOD);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Example: a start (generation 1), a stop and a second start
							// (generation 2) all within 20 s. The first thread wakes, sees 1 ≠ 2
							// and leaves without calling stopLeScan, so it does not end the second
							// loop's scan.
							if (generation != mScanGeneration) {
								break;
							}
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			loopThread.setPriority(Thread.MAX_PRIORITY);
			loopThread.start();

		} else if (!enable) {
			// A loop whose generation still matches stops its scan when its sleep ends and then
			// exits, because mScanning is false; the thread below stops the scan right away.
			mScanning = false;
			Thread stopThread = new Thread(new Runnable() {
				public void run() {
					try {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			stopThread.setPriority(Thread.MAX_PRIORITY);
			stopThread.start();
		}
	}

	// A scale sending weight in its advertisement updates the UI directly;
	// otherwise the scale is connected over GATT.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device,
				final int rssi, final byte[] scanRecord) {
			// Everything here runs on the UI thread because it touches fragments and the service.
			runOnUiThread(new Runnable() {
				public void run() {
					if (device != null) {
						String name = device.getName();
						String address = device.getAddress();
						HLog.v(TAG, "onLeScan", "name=" + name
								+ ",device.getAddress()=" + address + ",rssi="
								+ rssi);
						// Only named devices with |rssi| at most 99 are considered: an rssi of -70
						// passes and -105 is skipped.
						if (!TextUtils.isEmpty(name) && Math.abs(rssi) <= 99) {

							if ("Body-Scale".equals(name)) {
								try {
									if (DataUtil.isBroadCastScale(scanRecord)) {

										// Every advertisement that arrives while the flag is still
										// true posts another 3 s timer and is dropped; all of
										// those timers set the same flag to false.
										if (isFirstGetFromBroadCast) {
											new Handler()
													.postDelayed(
															new Runnable() {
																public void run() {
																	isFirstGetFromBroadCast = false;
																}
															}, 3 * 1000);
											return;
										}
										try {
											if (fragmentList != null
													&& fragmentList.size() > 0
													&& fragmentList.get(0) != null) {
												MenuMainFragment f1 = (MenuMainFragment) fragmentList
														.get(0);

												f1.connectedUIState();
												f1.updateWeightFormBroadCast(scanRecord);
												f1.updateBatteryNew(scanRecord);
											} else {
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}

										// Once readings come from the advertisement, any open GATT
										// connection is dropped.
										try {
											if (mBluetoothLeService != null) {
												mBluetoothLeService
														.disconnect();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										return;
									}

									if (!GVariable.bleConnected) {

										// A matching address reconnects. A null or different
										// address is replaced by the scanned one first, and then
										// the same connect-or-bind step follows.
										if (mDeviceAddress != null
												&& !TextUtils.isEmpty(address)
												&& mDeviceAddress.equals(address)) {
											if (mBluetoothLeService != null) {
												mBluetoothLeService
														.connect(mDeviceAddress);
											} else {
												Intent gattServiceIntent = new Intent(
														MainEnActivity.this,
														BluetoothLeService.class);
												// BIND_AUTO_CREATE creates the service if needed,
												// and onServiceConnected then connects to
												// mDeviceAddress.
												bindService(gattServiceIntent,
														mServiceConnection,
														BIND_AUTO_CREATE);
											}

										} else {
											mDeviceAddress = address;
											if (mBluetoothLeService != null) {
												mBluetoothLeService
														.connect(mDeviceAddress);
											} else {
												Intent gattServiceIntent = new Intent(
														MainEnActivity.this,
														BluetoothLeService.class);
												bindService(gattServiceIntent,
														mServiceConnection,
														BIND_AUTO_CREATE);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
		}
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);

		HLog.cancel();
		// Undoes the registration made in onResume.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		HLog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: requestCode 1 while a scan is already running falls to the else branch, where
		// only the checks against 99, 992 and 993 apply.
		if (requestCode == REQUEST_ENABLE_BT && !mScanning) {
			scanLeDevice(true);
		} else {
			// A match on either code clears the weight on the home page.
			if (resultCode == FromHealthyReport || requestCode == FromHealthyReport) {
				try {
					MenuMainFragment f0 = (MenuMainFragment) fragmentList.get(0);

					f0.clearWeightData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (resultCode == updateDiscovery) {
				updateMine();
			}
			if (resultCode == updateMine) {
				updateMine();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Refreshes the "mine" page.
	 */
	public void updateMine() {
		try {
			// Page 2 has to be a MenuMineEnFragment. Any exception, including a failed cast, is
			// printed and the refresh is skipped.
			MenuMineEnFragment f3 = (MenuMineEnFragment) fragmentList.get(2);
			f3.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
