/*
 * Drives the eye-patch control screen. Two seek bars pick a heat level and a run time, two preset
 * buttons and a stored list of custom modes start fixed combinations, and each choice is written
 * into the shared Globals fields s4, s5, time and mode before ControlService is called or a frame
 * is sent through LeProxy to the first connected device. A local broadcast receiver closes the
 * screen on disconnect and restarts the countdown from frames that report remaining seconds. The
 * TimeCount countdown shows that time in tv_time and, when it runs out, resets the controls and
 * Globals to off. onResume rebuilds the custom-mode list and then redraws the bars and buttons
 * from Globals, so Globals is the state this screen shares with the service and the other mode
 * screens.
 */
package com.admin.eyepatch.ui.main.main3;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.UseDeviceUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * title, mToolBar, mIntent, mSharedPreferences and mSavedInstanceState are not declared here and
 * are inherited from BaseActivity.
 */
public class ControlActivity extends BaseActivity {

	public static final String TAG = "ControlActivity";
	private LinearLayout item_1;
	private LinearLayout item_2;
	private Button btn_1;
	private Button btn_2;
	/** 热敷bar1*/
	private SeekBar mHotBar1;
	/**
	 * Labels for heat steps 0 to 5; onProgressChanged hides all six through cleanAllBar1Tv and
	 * then shows the one matching the current step.
	 */
	private TextView bar1_tv_0,bar1_tv_1,bar1_tv_2,bar1_tv_3,bar1_tv_4,bar1_tv_5;
    /** 定时bar2*/
	private SeekBar mTimeBar2;
	/**
	 * Labels for time steps 0 to 3, shown one at a time through cleanAllBar2Tv.
	 */
	private TextView bar2_tv_0,bar2_tv_1,bar2_tv_2,bar2_tv_3;
	/** 剩余时间*/
	private TextView tv_time;
	/**
	 * Every frame sent directly from this screen goes to getConnectedDevices().get(0) on this
	 * proxy.
	 */
	private LeProxy mLeProxy = LeProxy.getInstance();
	private CustomModelRecyclerAdapter customModelAdapter;
	private RecyclerView rv;
	/**
	 * Rows parsed from the sp_customModel preference; rebuilt on each onResume, and
	 * readDeviceLevel indexes it with the saved use_custom_model position.
	 */
	private List<CustomModel> customModelList;
	private SwitchCompat default_switch;
	/**
	 * The one live countdown; every path that creates a new TimeCount cancels this one first, so
	 * only the newest timer updates tv_time.
	 */
	private TimeCount timeCount;


	/** 广播是否已注册*/
	private boolean isRegister;

	/**
	 * Registers with LocalBroadcastManager, so only in-app broadcasts arrive; the switch in
	 * onReceive acts only on the disconnect and data actions. isRegister lets onDestroy unregister
	 * exactly once.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("close_device");
		filter.addAction("close_mode");
		filter.addAction("refresh");
		filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
		filter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
		filter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");

		myBroadcastReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(ControlActivity.this).registerReceiver(myBroadcastReceiver, filter);
		isRegister = true;
	}


	private MyBroadcastReceiver myBroadcastReceiver;

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
				// A dropped link clears the mode and both levels in Globals and closes the screen,
				// so the next visit starts from the off state.
				case ".LeProxy.ACTION_GATT_DISCONNECTED":
					Globals.mode = 0;
					Globals.s4 = "00";
					Globals.s5 = "00";
					finish();
					break;

				case ".LeProxy.ACTION_DATA_AVAILABLE":
					// Raw notification bytes, turned into a hex string so the frame prefix can be
					// matched as text.
					byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
					String data = Utils.bytesToHexString(value);

					if (data == null) return;
					// Only frames starting with the 55AA3F prefix carry the remaining time. The
					// next four hex characters (two bytes) are read as seconds, e.g. "0384" gives
					// 900.
					if (data.startsWith("55AA3F")) {
						int sec = Integer.valueOf(data.substring(6, 10), 16);
						long mills = sec * 1000;
						// The running countdown is stopped before the device's reported time
						// replaces it.
						if (timeCount != null) {
							timeCount.cancel();
						}
						// Only 1 to 900 seconds (at most 15 minutes, the longest time step)
						// restarts the countdown; zero or larger values reset the screen to off
						// and flag that the next heat change must set a time.
						if (sec > 900 || sec <= 0) {
							tv_time.setText("00:00:00");
							clearAllItem();
							mHotBar1.setProgress(0);
							mTimeBar2.setProgress(0);
							customModelAdapter.clearAllOpen();
							Globals.isNeedSetTime = true;
						} else {
							timeCount = new TimeCount(mills, 1000);
							timeCount.start();
							Globals.isNeedSetTime = false;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets the toolbar title and returns the layout id for this screen.
	 */
	@Override
	public int setContentView() {
		title = getString(R.string.zhi_neng_yan_zhao);
		return R.layout.activity_control;
	}

	@Override
	public void onCreate() {
		// finish() only schedules closing, so a restored instance still runs the rest of this
		// method.
		if (mSavedInstanceState != null) {
			finish();
		}

		//帮助
		ImageView toolbar_iv = mToolBar.findViewById(R.id.toolbar_iv);
		toolbar_iv.setVisibility(View.VISIBLE);
		toolbar_iv.setImageResource(R.mipmap.ic_help);
		// The help icon opens UseHelpActivity with flag set to false.
		toolbar_iv.setOnClickListener(v -> {
			mIntent = new Intent();
			mIntent.putExtra("flag",false);
			mIntent.setClass(getApplicationContext(),UseHelpActivity.class);
			startActivity(mIntent);
		});

		//注册广播
		registerBroadcast();
		//唤醒语音
		if (mSharedPreferences.getBoolean("switch_voice",true)){
			//打开唤醒语音
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
		}

		//记录使用时间
		String time = mSharedPreferences.getString("use_record_time",System.currentTimeMillis()+"");
		// A missing use_record_time defaults to the current time, so the comparison is between now
		// and now.
		long poorDay = Utils.getDatePoorDay(new Date(Long.valueOf(time)), new Date(System.currentTimeMillis()));

		// Usage records are uploaded when the stored time lies at least one day in the past.
		if (poorDay >= 1) {
			//调用上传使用记录api
			UseDeviceUtil.upRecord(this);
		}
	}

	@Override
	public void initView() {
		tv_time = findViewById(R.id.tv_time);
		bar1_tv_0 = findViewById(R.id.bar1_tv_0);
		bar1_tv_1 = findViewById(R.id.bar1_tv_1);
		bar1_tv_2 = findViewById(R.id.bar1_tv_2);
		bar1_tv_3 = findViewById(R.id.bar1_tv_3);
		bar1_tv_4 = findViewById(R.id.bar1_tv_4);
		bar1_tv_5 = findViewById(R.id.bar1_tv_5);
		bar2_tv_0 = findViewById(R.id.bar2_tv_0);
		bar2_tv_1 = findViewById(R.id.bar2_tv_1);
		bar2_tv_2 = findViewById(R.id.bar2_tv_2);
		bar2_tv_3 = findViewById(R.id.bar2_tv_3);


		mHotBar1 = findViewById(R.id.seek_bar_1);
		mHotBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// onProgressChanged also fires for setProgress calls made in code, so
				// readDeviceLevel and the reset paths keep the visible label in step with the bar.
				cleanAllBar1Tv();
				switch (i){
					case 0:
						bar1_tv_0.setVisibility(View.VISIBLE);
						break;
					case 1:
						bar1_tv_1.setVisibility(View.VISIBLE);
						break;
					case 2:
						bar1_tv_2.setVisibility(View.VISIBLE);
						break;
					case 3:
						bar1_tv_3.setVisibility(View.VISIBLE);
						break;
					case 4:
						bar1_tv_4.setVisibility(View.VISIBLE);
						break;
					case 5:
						bar1_tv_5.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the position where the finger is released is sent. Steps 0 to 5 map to the
				// s4 codes 00, 20, 28, 3c, 50 and 63, the same table readDeviceLevel reads in
				// reverse; Globals.s4 is set before controlDevice, which takes no arguments.
				int progess=seekBar.getProgress();//获取当前seekbar的进度
				switch (progess){
					case 0:
						Globals.s4 = "00";
						break;
					case 1:
						Globals.s4 = "20";
						break;
					case 2:
							Globals.s4 = "28";
						break;
					case 3:
							Globals.s4 = "3c";
						break;
					case 4:
							Globals.s4 = "50";
						break;
					case 5:
						Globals.s4 = "63";
					break;
				};
				ControlService.controlDevice();

				//需要设置时间且档位不为关时,开始15分钟倒计时
				if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
					// 做个延迟
					new Handler().postDelayed(() -> {
						// Runs 500 ms after release: starts the default 15-minute countdown
						// (900000 ms), sends the same span as 900 seconds and clears the need-time
						// flag.
						if (timeCount != null) {
							timeCount.cancel();
						}
						timeCount = new TimeCount(60 * 15 * 1000, 1000);
						timeCount.start();
						ControlService.controlTime(15 * 60);
						Globals.isNeedSetTime = false;
						// setProgress from code only updates the label; onStopTrackingTouch fires
						// only for touches, so no second time command is sent.
						mTimeBar2.setProgress(3);
					}, 500);

				}
			}
		});
		mTimeBar2 = findViewById(R.id.seek_bar_2);
		mTimeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				cleanAllBar2Tv();
				switch (i){
					case 0:
						bar2_tv_0.setVisibility(View.VISIBLE);
						break;
					case 1:
						bar2_tv_1.setVisibility(View.VISIBLE);
						break;
					case 2:
						bar2_tv_2.setVisibility(View.VISIBLE);
						break;
					case 3:
						bar2_tv_3.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progess=seekBar.getProgress();//获取当前seekbar的进度

				// The old countdown is cancelled for every step, including 0.
				if (timeCount != null) {
					timeCount.cancel();
				}
				// Globals.time holds the bar step 0 to 3, not seconds.
				Globals.time = progess;
				switch (progess){
					// Step 0 turns everything off: buttons, custom rows, both bars, the Globals
					// levels and mode, plus a zero time sent to the device. Moving the heat bar to
					// 0 here sends no level, since no touch ends on it.
					case 0:
						customModelAdapter.clearAllOpen();
						clearAllItem();
						tv_time.setText("00:00:00");
						mHotBar1.setProgress(0);
						mTimeBar2.setProgress(0);

						Globals.isNeedSetTime = true;
						Globals.s4 = "00";
						Globals.s5 = "00";
						Globals.mode = 0;
						ControlService.controlTime(0);
						break;
					// Steps 1 to 3 run 5, 10 and 15 minutes; the countdown gets milliseconds and
					// controlTime the same span in seconds, e.g. step 2 gives 600000 ms and 600.
					case 1:
						timeCount = new TimeCount(5*60*1000,1000);
						timeCount.start();
						Globals.isNeedSetTime = false;
						ControlService.controlTime(300);
						break;
					case 2:
						timeCount = new TimeCount(10*60*1000,1000);
						timeCount.start();
						Globals.isNeedSetTime = false;
						ControlService.controlTime(600);
						break;
					case 3:
						timeCount = new TimeCount(15*60*1000,1000);
						timeCount.start();
						Globals.isNeedSetTime = false;
						ControlService.controlTime(900);
						break;
				}
			}
		});
		findViewById(R.id.ll_music).setOnClickListener(this);
		findViewById(R.id.ll_custom).setOnClickListener(this);
		item_1 = findViewById(R.id.item_1);
		item_1.setOnClickListener(this);
		item_2 = findViewById(R.id.item_2);
		item_2.setOnClickListener(this);
		btn_1 = findViewById(R.id.btn_1);
		btn_2 = findViewById(R.id.btn_2);

		// Any exception here, such as a device name shorter than 12 characters, is caught below
		// and leaves the default-level section without listeners.
		try {
			//-------------默认档位设置
			String deviceName = mLeProxy.getConnectedDevices().get(0).getName();
			LinearLayout ll_default_layout = findViewById(R.id.ll_default_layout);
			LinearLayout ll_default = findViewById(R.id.ll_default);
			// Devices whose name starts with this 12-character prefix hide the default-level
			// section entirely.
			if (deviceName.substring(0, 12).equals("LSLRX1180501")) {
				ll_default_layout.setVisibility(View.GONE);
			} else {
				ll_default_layout.setVisibility(View.VISIBLE);
				ll_default.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the row clears any running preset or custom mode in the UI and
						// opens CustomActivity with flag 2.
						Globals.mode = 0;
						clearAllItem();
						customModelAdapter.clearAllOpen();
						//跳转到自定义
						Intent intent = new Intent();
						intent.setClass(ControlActivity.this,CustomActivity.class);
						intent.putExtra("flag",2);
						startActivity(intent);
					}
				});
				default_switch = findViewById(R.id.default_switch);
				// The switch is on when nothing was ever saved.
				boolean open = mSharedPreferences.getBoolean("default_model", true);
				default_switch.setChecked(open);
				// setChecked also fires this listener when the state actually changes, so
				// onResume's setChecked with the saved value triggers it only if the two differ.
				default_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
					Globals.mode = 0;
					clearAllItem();
					customModelAdapter.clearAllOpen();
					if (isChecked) {
						String default_s4 = mSharedPreferences.getString("default_s4", "");
						String default_s5 = mSharedPreferences.getString("default_s5", "");
						String default_time = mSharedPreferences.getString("default_time", "");
						// If any of the three saved parts is empty, the fallback is s4 3c, s5 50
						// and time code 5a, which is time step 3.
						if (default_s4.equals("") || default_s5.equals("") || default_time.equals("")) {
							//若没设置默认档位,默认中高档
							Globals.time = 3;
							Globals.s4 = "3c";
							Globals.s5 = "50";
							// Frame layout: AA55F5, then s4, s5 and a time code, then FF; the
							// fallback yields AA55F53c505aFF.
							String command = "AA55F5" + "3c" + "50" + "5a" + "FF";
							mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(command), false);
							Log.e("CustomActivity", "默认档位 -> " + command);

						} else {
							String command = "AA55F5" + default_s4 + default_s5 + default_time + "FF";
							// Time codes 5a, 3c, 1e and 00 map back to steps 3, 2, 1 and 0; any
							// other code leaves Globals.time unchanged.
							switch (default_time) {
								case "5a":
									Globals.time = 3;
									break;
								case "3c":
									Globals.time = 2;
									break;
								case "1e":
									Globals.time = 1;
									break;
								case "00":
									Globals.time = 0;
									break;
							}
							Globals.s4 = default_s4;
							Globals.s5 = default_s5;

							mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(command), false);
							Log.e("CustomActivity", "默认档位 -> " + command);
						}
					} else {
						// Switching off sends zero for all three fields and clears the matching
						// Globals.
						mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray("AA55F5000000FF"), false);
						Log.e("CustomActivity", "默认档位 -> " + "AA55F5000000FF");
						Globals.time = 0;
						Globals.s4 = "00";
						Globals.s5 = "00";
					}

					SharedPreferences.Editor edit = mSharedPreferences.edit();
					edit.putBoolean("default_model", isChecked);
					edit.apply();

					//每次设置完默认档位后,读取档位
					readDeviceLevel();
					// The time query is sent 500 ms after the level frame rather than right behind
					// it.
					new Handler().postDelayed(() -> {
						//获取时间
						readDeviceTime();
					}, 500);
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Only s4 is put into the saved state; onCreate finishes any restored instance.
		outState.putString("s4", Globals.s4);
	}



	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onCreate: 666" );
		// The service is started on every resume.
		startService(new Intent(this, ControlService.class));

		// Must run before readDeviceLevel, which uses customModelList and customModelAdapter when
		// mode is 5.
		readCustomModel();
		//读取档位
		readDeviceLevel();

		//获取时间
		readDeviceTime();

		//-------------默认档位设置
		default_switch = findViewById(R.id.default_switch);
		// Re-reads the saved switch state after a visit to another screen; see the listener note
		// on setChecked.
		boolean open = mSharedPreferences.getBoolean("default_model", true);
		default_switch.setChecked(open);
	}


	/**读取自定义模式列表*/
	private void readCustomModel(){
		// Each call builds a new list and adapter and attaches them, so earlier open flags are
		// lost and readDeviceLevel has to mark the running row again.
		rv = findViewById(R.id.rv);
		rv.setNestedScrollingEnabled(false);
		rv.setLayoutManager(new LinearLayoutManager(this));
		try {
			customModelList = new ArrayList<>();
			// The preference holds a JSON array of objects with name, s4, s5 and time; a missing
			// preference parses as an empty array, and missing keys give empty strings or 0.
			JSONArray array = new JSONArray(mSharedPreferences.getString("sp_customModel",new JSONArray().toString()));
			for (int i = 0;i < array.length();i++) {
				JSONObject object = array.getJSONObject(i);
				customModelList.add(new CustomModel(object.optString("name"),object.optString("s4"),
						object.optString("s5"),object.optInt("time"),false));
			}
			// On a JSON error this line is skipped, the hint keeps its previous visibility and the
			// list holds the rows parsed so far.
			findViewById(R.id.hint_custom_model).setVisibility(array.length()==0?View.VISIBLE:View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		customModelAdapter = new CustomModelRecyclerAdapter(customModelList);

		customModelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				try {
					clearAllItem();
					CustomModel item = (CustomModel)adapter.getItem(position);

					// Tapping the open row turns it off; tapping any other row closes all rows and
					// starts this one.
					if (item.isOpen()) {
						Globals.mode = 0;
						ControlService.closeMode();
						mHotBar1.setProgress(0);
						item.setOpen(false);
						adapter.notifyDataSetChanged();
					} else {
						customModelAdapter.clearAllOpen();
						// Mode 5 marks a running custom row; its position is saved so
						// readDeviceLevel can reopen it after the list is rebuilt.
						Globals.mode = 5;
						SharedPreferences.Editor edit = mSharedPreferences.edit();
						edit.putInt("use_custom_model", position);
						edit.apply();
						item.setOpen(true);
						adapter.notifyDataSetChanged();
						Globals.s4 =  item.getS4();
						Globals.s5 = item.getS5();
						Globals.time = item.getTime(); //时间

						// The bars are redrawn from the row's values before the level command goes
						// out.
						readDeviceLevel();
						ControlService.controlDevice();

						new Handler().postDelayed(() -> {
							//读取时间
							long time = 0;
							// Turns the row's step into a countdown 500 ms later. For step 0 the
							// span stays 0, so CountDownTimer calls onFinish at once and the
							// screen resets to off.
							switch (Globals.time){
								case 0:
									mTimeBar2.setProgress(0);
									break;
								case 1:
									time = 5*60*1000;
									break;
								case 2:
									time = 10*60 * 1000;
									break;
								case 3:
									time = 15*60*1000;
									break;
							}

							if (timeCount != null) {
								timeCount.cancel();
							}
							timeCount = new TimeCount(time,1000);
							timeCount.start();
							ControlService.controlTime((int)(time/1000));
							Globals.isNeedSetTime = false;
						},500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		customModelAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ControlActivity.this);
				builder.setMessage("确定删除此模式");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// Removes the row from the adapter and the same index from the stored
							// array, keeping both in step.
							adapter.remove(position);
							SharedPreferences.Editor edit = mSharedPreferences.edit();
							JSONArray array = new JSONArray(mSharedPreferences.getString("sp_customModel", new JSONArray().toString()));
							array.remove(position);
							edit.putString("sp_customModel",array.toString());
							// The running mode's stored index follows its row; a deleted running row marks none.
							int use_custom_model = mSharedPreferences.getInt("use_custom_model", 0);
							// With a running index of 3: deleting row 1 stores 2, deleting row 3
							// stores Integer.MAX_VALUE, deleting row 5 leaves 3.
							if (position <= use_custom_model) {
								edit.putInt("use_custom_model", position < use_custom_model ? use_custom_model - 1 : Integer.MAX_VALUE);
							}
							edit.apply();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		rv.setAdapter(customModelAdapter);

	}

	/**
	 * INVISIBLE rather than GONE keeps each label's space, so the row does not shift as the shown
	 * label changes.
	 */
	private void cleanAllBar1Tv(){
		bar1_tv_0.setVisibility(View.INVISIBLE);
		bar1_tv_1.setVisibility(View.INVISIBLE);
		bar1_tv_2.setVisibility(View.INVISIBLE);
		bar1_tv_3.setVisibility(View.INVISIBLE);
		bar1_tv_4.setVisibility(View.INVISIBLE);
		bar1_tv_5.setVisibility(View.INVISIBLE);
	}

	private void cleanAllBar2Tv(){
		bar2_tv_0.setVisibility(View.INVISIBLE);
		bar2_tv_1.setVisibility(View.INVISIBLE);
		bar2_tv_2.setVisibility(View.INVISIBLE);
		bar2_tv_3.setVisibility(View.INVISIBLE);
	}

	/**获取时间*/
	private void readDeviceTime(){
		//获取时间
		try {
			// Sends the fixed time-query frame; any exception is only printed.
			BluetoothDevice mBluetoothDevice = mLeProxy.getConnectedDevices().get(0);
			mLeProxy.send(mBluetoothDevice.getAddress(), DataUtil.hexToByteArray("AA55F3000000FF"), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws controls from Globals and sends nothing. s4 codes become heat steps (an unknown code
	 * leaves the bar as is), Globals.time goes straight into the time bar, modes 3 and 4 highlight
	 * a preset button, mode 0 clears both, and mode 5 reopens the saved custom row. Modes 1 and 2
	 * leave the buttons untouched.
	 */
	private void readDeviceLevel(){
		switch (Globals.s4) {
			case "00":
				mHotBar1.setProgress(0);
				break;
			case "20":
				mHotBar1.setProgress(1);
				break;
			case "28":
				mHotBar1.setProgress(2);
				break;
			case "3c":
				mHotBar1.setProgress(3);
				break;
			case "50":
				mHotBar1.setProgress(4);
				break;
			case "63":
				mHotBar1.setProgress(5);
				break;
			default:
				break;
		}
		mTimeBar2.setProgress(Globals.time);
		switch (Globals.mode){
			case 3:
				setItemSelect(1);
				break;
			case 4:
				setItemSelect(2);
				break;
			case 5:
				// The stored index follows deletes; it lies past the list's end when the running row
				// was deleted, and then no row is marked.
				int use_custom_model =mSharedPreferences.getInt("use_custom_model",0);
				if (use_custom_model < customModelList.size()) {
					customModelList.get(use_custom_model).setOpen(true);
				}
				customModelAdapter.notifyDataSetChanged();
				break;
			case 0:
				setItemSelect(0);
				break;
		}
	}



	@Override
	public void onClick(View v) {
		// When Utils.isFastClick returns true the tap only shows a toast and changes nothing.
		if (Utils.isFastClick()) {
			ToastUtil.showMsgShort("正在切换模式，请稍等~");
			return;
		}
		// Every handled tap first closes any open custom row, since each button starts or leaves a
		// different mode.
		customModelAdapter.clearAllOpen();
		switch (v.getId()){
			//音乐模式
			case R.id.ll_music:
				clearAllItem();
				ControlService.closeMode();
				// Mode 1 is set after closeMode, and the music screen takes over from there.
				Globals.mode = 1;
				mIntent = new Intent();
				mIntent.setClass(this, MusicSceneActivity.class);
				startActivity(mIntent);
				break;
			//自定义
			case R.id.ll_custom:
				//如果之前开启了其它,关闭
				if (Globals.mode != 0 && Globals.mode != 2) {
					clearAllItem();
					ControlService.closeMode();
				}
				Globals.mode = 2;
				mIntent = new Intent();
				mIntent.setClass(this, CustomActivity.class);
				startActivity(mIntent);
				break;
			case R.id.item_1:
				// Tapping the running preset turns it off. Otherwise the previous mode is closed
				// and preset 3 starts with a 10-minute countdown, heat step 3 and time step 2.
				if (Globals.mode == 3) {
					Globals.mode = 0;
					clearAllItem();
					mHotBar1.setProgress(0);
					ControlService.closeMode();
				} else {
					ControlService.closeMode();

					Globals.mode = 3;
					if (timeCount != null) {
						timeCount.cancel();
					}
					timeCount = new TimeCount(10 * 60*1000,1000);
					timeCount.start();
					Globals.isNeedSetTime = false;

					setItemSelect(1);
					mHotBar1.setProgress(3);
					mTimeBar2.setProgress(2);

					// 做个延迟
					new Handler().postDelayed(() -> {
						// controlMode goes out 500 ms after closeMode, keeping the two commands
						// apart.
						ControlService.controlMode(3);
					}, 500);

				}
				break;
			case R.id.item_2:
				// Same pattern as item_1 for preset 4: a 5-minute countdown, heat step 4 and time
				// step 1.
				if (Globals.mode == 4) {
					Globals.mode = 0;
					clearAllItem();
					mHotBar1.setProgress(0);
					ControlService.closeMode();
				} else {
					ControlService.closeMode();

					Globals.mode = 4;
					if (timeCount != null) {
						timeCount.cancel();
					}
					timeCount = new TimeCount(5 * 60*1000,1000);
					timeCount.start();
					Globals.isNeedSetTime = false;

					setItemSelect(2);
					mHotBar1.setProgress(4);
					mTimeBar2.setProgress(1);

					// 做个延迟
					new Handler().postDelayed(() -> {
						ControlService.controlMode(4);
					}, 500);
				}
				break;
		}
	}

	/**
	 * Resets both buttons, then gives button 1 or 2 the running style and the text 关闭; status 0
	 * leaves both idle.
	 */
	private void setItemSelect(int status){
		clearAllItem();
		switch (status){
			case 0:
				clearAllItem();
				break;
			case 1:
				btn_1.setBackground(getDrawable(R.drawable.stroke_yuan_purple_24));
				btn_1.setTextColor(getResources().getColor(R.color.white));
				btn_1.setText("关闭");
				break;
			case 2:
				btn_2.setBackground(getDrawable(R.drawable.stroke_yuan_purple_24));
				btn_2.setTextColor(getResources().getColor(R.color.white));
				btn_2.setText("关闭");
				break;
		}

	}

	/**
	 * Idle style for both preset buttons, with the text 开启.
	 */
	private void clearAllItem(){
		btn_1.setBackground(getDrawable(R.drawable.stroke_yuan_999_24));
		btn_1.setTextColor(getResources().getColor(R.color.text9));
		btn_1.setText("开启");

		btn_2.setBackground(getDrawable(R.drawable.stroke_yuan_999_24));
		btn_2.setTextColor(getResources().getColor(R.color.text9));
		btn_2.setText("开启");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if registerBroadcast ran, and cancels the countdown so its callbacks do
		// not write to views after destroy.
		if (isRegister) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
			isRegister = false;
		}

		if (timeCount != null) {
			timeCount.cancel();
		}
	}


	/**
	 * Countdown whose ticks write HH:MM:SS to tv_time and whose end puts the screen and Globals
	 * back to off.
	 */
	class TimeCount extends CountDownTimer {
		TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 600000 ms shows 00:10:00 and 65000 ms shows 00:01:05.
			long hours = millisUntilFinished / (1000 * 60 * 60);
			long minutes = millisUntilFinished / 60000;
			long seconds = (millisUntilFinished - minutes * 60000) / 1000;
			String text_hours = hours < 10 ? "0" + hours : (hours + "");
			String text_minutes = minutes < 10 ? "0" + minutes : (minutes + "");
			String text_seconds = seconds < 10 ? "0" + seconds : (seconds + "");
			tv_time.setText(String.format("%s:%s:%s", text_hours, text_minutes, text_seconds));
		}

		@Override
		public void onFinish() {//计时结束调用
			// Matches the time bar's step 0 reset, except that nothing is sent to the device.
			customModelAdapter.clearAllOpen();
			clearAllItem();
			Globals.mode = 0;
			tv_time.setText("00:00:00");
			mHotBar1.setProgress(0);
			mTimeBar2.setProgress(0);

			Globals.isNeedSetTime = true;
			Globals.s4 = "00";
			Globals.s5 = "00";
			Globals.time = 0;
		}
	}

}
