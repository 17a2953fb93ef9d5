/*
 * Shows the bracelet's figures for today in a seven-row list and decodes every data packet the
 * bracelet sends. Packets arrive as byte arrays in a broadcast that onCreate registers, and the
 * receiver passes each one to StepProcessor.DecodeData, which switches on the first byte.
 * Current-day packets fill stepProcessor.accData, and showTodayData then copies them into the
 * rows. Day, sleep, version, emergency-contact and device-id packets are handled inside the
 * decoder, which writes to sportsDB, the settings screen's list or the version row. The activity
 * registers itself as app.todayActivity so the decoder and other screens can reach its list.
 */
package com.norvodex.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvodex.R;
import com.norvodex.blebracelet.AccPolice;
import com.norvodex.blebracelet.acceData;
import com.norvodex.blebracelet.sportsDB;
import com.norvodex.blebracelet.sportsData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：显示运动手环 当日 状态信息。
 */
public class SportsTodayActivity extends Activity {
	/**
	 * Mask that keeps the low 8 bits, used to read a signed Java byte as its unsigned value 0–255.
	 */
	private final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0XFF;
	private final String TAG = SportsTodayActivity.class.getSimpleName();
	public static final int REQUEST_SETTINGS 		= 3;
	
	private SimpleAdapter mAdapter;				// 适配器。
	private ListView listItem;					// 列表显示部件。
	/**
	 * The adapter holds this same list, so the show and clear methods edit the maps in place and
	 * then call notifyDataSetChanged. Row order is fixed by getData: 0 steps, 1 distance, 2 active
	 * time, 3 calories, 4 battery, 5 RSSI, 6 version.
	 */
	private List<Map<String,Object>> data;		// 列表数据项。
	
	Handler handler = new Handler();
	private boolean isNotificationWritten = false;
	private boolean mIsLinkLoss = false;
	BluetoothDevice mDevice = null;
	private static final int REQUEST_SELECT_DEVICE = 2;
	public int mDeviceConnectionState = BluetoothProfile.STATE_DISCONNECTED;
	public int mDeviceBondState;
	public boolean mIsRemoveBondPressed = false;
	private Context mContext = null;
	
	public static final int RSSI_LOW_ALERT = -90;

	/**
	 * Its accData keeps the values from the last current-day packet, and showTodayData reads them
	 * from there.
	 */
	private StepProcessor  stepProcessor = new StepProcessor();				// 协议解码器。
	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	public AccPolice serAcceData = AccPolice.getInstance();
	public sportsData spData = new sportsData();
	
	// cmd 命令类型定义。
	public static final byte CMD_TYPE_NONE = 0x00;
	/**
	 * Command codes sit in the first byte of each packet. DecodeData handles only the incoming
	 * codes UPDATE_DAY, UPDATE_CURRENT, SEND_VERSION, SEND_SLEEP, IMA_PHONE and SEND_DEVICE_ID.
	 */
	public static final byte CMD_TYPE_FINDME_ON = 0x01;
	public static final byte CMD_TYPE_FINDME_OFF = 0x02;
	
	public static final byte CMD_TYPE_SENSITIVITY = 0x03;
	public static final byte CMD_TYPE_BODYHEIGHT = 0x04;
	public static final byte CMD_TYPE_BODYWEIGHT = 0x05;
	
	public static final byte CMD_TYPE_TELIN = 0x06;
	public static final byte CMD_TYPE_MSGIN = 0x07;
	
	public static final byte CMD_TYPE_DATE = 0x08;
	public static final byte CMD_TYPE_TIME = 0x09;
	public static final byte CMD_TYPE_FINDME = 0x0a;
	
	public static final byte CMD_TYPE_DISPLAY_TIME = 0x0b;
	public static final byte CMD_TYPE_ALERT_TIME = 0x0c;
	
	public static final byte CMD_TYPE_IMA_PHONE = 0x0d;
	public static final byte CMD_TYPE_IMA_PHONE_ON = 0x0e;
	
	public static final byte CMD_TYPE_GETDAY_DATA = 0x15;
	public static final byte CMD_TYPE_GETCURR_DATA = 0x16;
	public static final byte CMD_TYPE_GET_VERSION = 0x17;	
	
	public static final byte CMD_TYPE_SEND_VERSION = 0x18;
	public static final byte CMD_TYPE_GET_SLEEP = 0x19;
	public static final byte CMD_TYPE_SEND_SLEEP = 0x1a;
	public static final byte CMD_TYPE_WISH = 0x1b;
	public static final byte CMD_TYPE_PRESENT = 0x1c;

	public static final byte CMD_TYPE_PROMPT_SIT = 0x1e;
	public static final byte CMD_TYPE_PROMPT_MEAD = 0x1f;
	public static final byte CMD_TYPE_TX_LEVEL = 0x20;
	public static final byte CMD_TYPE_SHOW_WISH = 0x21;
	
	public static final byte CMD_TYPE_LANGUAGE = 0x22;
	public static final byte CMD_TYPE_TELIN_NUM = 0x23;
	public static final byte CMD_TYPE_GET_DEVICE_ID = 0x24;
	public static final byte CMD_TYPE_SEND_DEVICE_ID = 0x25;
	public static final byte CMD_TYPE_OFF_EN = 0x5a;
	
	public static final byte CMD_TYPE_UPDATE_CURRENT = 0x33;
	public static final byte CMD_TYPE_UPDATE_DAY = 0x34;
	
	/**
	 * Codes above 0x7f need a (byte) cast because Java bytes are signed, so 0xc7 is stored as -57
	 * and compares equal to a received byte 0xc7.
	 */
	public static final byte CMD_TYPE_POWER_OFF = (byte)0xc7;
	public static final byte CMD_TYPE_RESET = (byte)0xa5;
	public static final byte CMD_TYPE_FACTORY = (byte)0xb6;
	public static final byte CMD_TYPE_INCOME = (byte)0xaa;
		
	BleApp app;


	/**
	 * 初始化并打开资源。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_today);
		
	    mContext = getApplicationContext();
	    app = (BleApp)getApplicationContext();
	    // Must be set before packets arrive, because DecodeData's version case writes to this
	    // activity's list through app.todayActivity.
	    app.todayActivity = this;
		// 设置标题。
		app.mainActivity.setTitleName(getString(R.string.today_activity_title));		

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		sportsDB.getInstance(this);		// 建立一个数据库来保存数据。
	 
		listItem = (ListView)findViewById(R.id.listToday);
		// getData reads strings through mContext, so it must run after mContext is assigned above.
		data = getData();
		
		mAdapter = new SimpleAdapter(this, data, R.layout.today_items,
				new String[] { "image", "name", "unit", "value"},
				new int[] { R.id.image,R.id.name, R.id.unit, R.id.value});

		listItem.setAdapter(mAdapter);
		listItem.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		
		});
		
		// Only broadcasts whose sender holds the named permission are delivered. The receiver
		// stays registered until onDestroy unregisters it, so the two calls must stay paired.
		registerReceiver(mBluetoothReceiver, makeDataFilter(), "com.norvodex.permission.BLE_DATA", null);
	}
	
	/**
	 * 初始化并设置列表中每一项数据。
	 */
	private List<Map<String, Object>> getData() {
		// Every row starts with the placeholder "--" until a packet arrives. The keys match the
		// from array given to the SimpleAdapter in onCreate.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_step);

		map.put("name", mContext.getString(R.string.today_steps));
		map.put("unit", "  (steps)");
		map.put("value", "--");
		data.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_distance);
		map.put("name", mContext.getString(R.string.today_distance));
		map.put("unit", "  (km)");
		map.put("value", "--");
		data.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_time);
		map.put("name", mContext.getString(R.string.today_run_time));
		map.put("unit", "  (minute)");
		map.put("value", "--");
		data.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_calories);
		map.put("name", mContext.getString(R.string.today_calories));
		map.put("unit", "  (cal)");
		map.put("value", "--");
		data.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_battery);
		map.put("name", mContext.getString(R.string.today_battery));
		map.put("unit", "  (%)");
		map.put("value", "--");
		data.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_rssi);
		map.put("name", mContext.getString(R.string.today_rssi));
		map.put("unit", "  (db)");
		map.put("value", "--");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("image", R.drawable.sports_ver);
		map.put("name", mContext.getString(R.string.today_version));
		map.put("unit", "");	
		map.put("value", "--");
		data.add(map);
		
		return data;
	}
	
	/**
	 * 显示设备发来的当日状态数据。
	 */
	void showTodayData() {
		// Copies accData into rows 0–4 in getData order. Rows 5 and 6 are filled by showRssi and
		// by the version packet.
		Map<String, Object> map;
		
		map = data.get(0);
		map.put("value", stepProcessor.accData.step);
		
		map = data.get(1);
		map.put("value", stepProcessor.accData.distance);
		
		map = data.get(2);
		map.put("value", stepProcessor.accData.activetime);
		
		map = data.get(3);
		// The calories row shows the sum of both calorie fields, e.g. 300 + 1200 = 1500.
		map.put("value", stepProcessor.accData.calories + stepProcessor.accData.restcal);
		
		map = data.get(4);
		map.put("value", stepProcessor.accData.vbat);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 清除显示设备发来的当日状态数据。
	 */
	void clearTodayData() {
		// Resets only rows 0–3 to zero, so battery, RSSI and version keep their values.
		Map<String, Object> map;
		
		// 获取第一个元素。
		map = data.get(0);
		map.put("value", 0);
		
		// 获取第二个元素。
		map = data.get(1);
		map.put("value", 0.0);
		
		// 获取第三个元素。
		map = data.get(2);
		map.put("value", 0);
		
		// 获取第四个元素。
		map = data.get(3);
		map.put("value", 0);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置广播侦听器的参数。
	 */
	private IntentFilter makeDataFilter() {
		// 设置接收广播的类型。
		final IntentFilter intentFilter = new IntentFilter();
		// This is the only action accepted, and it must match the string checked in
		// mBluetoothReceiver.onReceive.
		intentFilter.addAction("com.norvodex.activity.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	/**
	 * 设置信号带小强度。
	 */		
	public void showRssi(int val) 
	{
		Map<String, Object> map = data.get(5);
		// While connected, only negative readings are written, so a zero or positive value leaves
		// the previous number. While disconnected, the row goes back to "--".
		if(app.mainActivity.mBluetoothLeService.isConnected())
		{
			if(val < 0) map.put("value", String.valueOf(val));
		}
		else
		{
			map.put("value", "--");
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 协议解码器。
	 */
	class StepProcessor {

		public int StepLength = 40;
		public int Stature = 165;
		public int weight = 60;
		public int cal = 0;
		public int speed = 0;
		public acceData accData = new acceData();
		
		public StepProcessor() {
		}
		
		/**
		 * Returns a byte's unsigned value: -1 (0xFF) & 0xFF gives 255, while 0–127 pass through
		 * unchanged.
		 */
		private short convertNegativeByteToPositiveShort(byte octet) {
			if (octet < 0) {
				return (short) (octet & HIDE_MSB_8BITS_OUT_OF_16BITS);
			} else {
				return octet;
			}
		}
		
		/** 获取手机号码 */
		public String getPhoneNumber(Context context) 
		{
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The result becomes the start of the SMS text built in sendMessage.
			return mTelephonyMgr.getLine1Number(); // 获取本机号码
		}
		
		private void callPhone() {
	
			SharedPreferences prefs = SportsTodayActivity.this.getSharedPreferences(SportsSettingsActivity.STORE_NAME, Context.MODE_PRIVATE);
			// callPhone and sendMessage read the same prefs: the contact number (default "0") and
			// the SWIMAPhone switch, which defaults to true. The call is placed only when the
			// switch is stored as false.
			String strMobile = prefs.getString("IMAPhone", "0");
			Boolean sw = prefs.getBoolean("SWIMAPhone", true);
			if(!sw) {
				// 执行电话拨打 。
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+strMobile));				
				SportsTodayActivity.this.startActivity(intent);
			}
		}
		
		private void sendMessage() {
		
			// The message text is this phone's own number followed by the ima_prompt string.
			String strContent = getPhoneNumber(SportsTodayActivity.this.getApplicationContext())+getString(R.string.ima_prompt);
			
			SharedPreferences prefs = SportsTodayActivity.this.getSharedPreferences(SportsSettingsActivity.STORE_NAME, Context.MODE_PRIVATE);
			String strNo = prefs.getString("IMAPhone", "0");
			Boolean sw = prefs.getBoolean("SWIMAPhone", true);
			
			if(!sw) {
				SmsManager smsManager = SmsManager.getDefault();
				PendingIntent sentIntent = PendingIntent.getBroadcast(SportsTodayActivity.this.getApplicationContext(), 0, new Intent(), 0);
				
				// Texts over 70 characters, the single-SMS limit for UCS-2 text, are split with
				// divideMessage, and each part is sent on its own with the same sentIntent.
				if(strContent.length() > 70) {
					List<String> msgs = smsManager.divideMessage(strContent);
					for(String msg : msgs) {
						smsManager.sendTextMessage(strNo, null, msg, sentIntent, null);
					}
				}
				else {
					smsManager.sendTextMessage(strNo, null, strContent, sentIntent, null);
				}
			}
		}
		
		/**
		 * 解码接收到的数据包。
		 * @param value 接收的数据缓冲区。
		 * @return 返回解码后的动作，1: 更新当前数据。 2: 更新日数据。 3: 更新版本信息。 4: 更新睡眠数据。
		 */			
		public int DecodeData(byte[] value) {
			// Returns 0 for an empty buffer, a packet shorter than its command needs, an unknown
			// command, the IMA case and the device-id case. Only a result of 1 makes the receiver
			// refresh rows 0–4.
			int ret = 0;
			if(value.length < 1) return ret;
			switch(value[0]) {
				case SportsTodayActivity.CMD_TYPE_UPDATE_DAY:	// 设备传回日累计数据。 
				{
					// A day record needs bytes 1–14.
					if(value.length < 15) return ret;
					
				    // Two-byte fields are little-endian, low byte first: 0x10, 0x27 gives 16 +
				    // 39*256 = 10000 steps.
				    int step = convertNegativeByteToPositiveShort(value[1])+ convertNegativeByteToPositiveShort(value[2])*256;

				    float dst =convertNegativeByteToPositiveShort(value[3])+ convertNegativeByteToPositiveShort(value[4])*256;
				    // Distance arrives in hundredths, so a raw 1234 becomes 12.34.
				    dst = dst/100;
				    
				    // The short cast turns raw values 32768–65535 into negatives.
				    short calories = (short)(convertNegativeByteToPositiveShort(value[5])+ convertNegativeByteToPositiveShort(value[6])*256);
				    short restcal = (short)(convertNegativeByteToPositiveShort(value[7])+ convertNegativeByteToPositiveShort(value[8])*256);
				    
				    int iYear = convertNegativeByteToPositiveShort(value[9])+ convertNegativeByteToPositiveShort(value[10])*256 ;
				    
				    int iMonth = convertNegativeByteToPositiveShort(value[11]);
				    int iDay = convertNegativeByteToPositiveShort(value[12]);
				    short activetime = (short)(convertNegativeByteToPositiveShort(value[13])+ convertNegativeByteToPositiveShort(value[14])*256);
				    
				    String str=String.valueOf(iYear)+"-"+String.valueOf(iMonth)+"-"+String.valueOf(iDay);
						 SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
						 ParsePosition pos=new ParsePosition(0);  
						 // With a ParsePosition, parse returns null instead of throwing when the
						 // text does not parse. A month or day with no leading zero still parses,
						 // because the dashes separate the fields.
						 Date strtodate =formatter.parse(str, pos);
						 
				    // A zero year skips the database write, but the settings sync row below is
				    // still updated.
				    if(iYear!=0)sportsDB.getInstance(null).UpdateDB(step,dst,calories,restcal,strtodate,activetime);					     
				    // 表示更新的是日数据，同时通知设置界面，对数据进行同步。
				   	List<Map<String,Object>> datalist = app.settingsActivity.datalist;
				   				    
				    // Requires app.settingsActivity to be set, since it is used without a null
				    // check. The ITEM_SYNC row gets a completion stamp from the phone's clock, not
				    // from the packet's date.
				    Map<String, Object> map = datalist.get(SportsSettingsActivity.ITEM_SYNC);// 获取第三个元素。
				    					

				   Time t=new Time();
				   t.setToNow();
				   	
				   	// Time.month is 0-based, hence the +1.
				   	map.put("value", app.getString(R.string.sync_complete)+": "+String.valueOf(t.year)
				   			+"-"+String.valueOf(t.month+1)
				   			+"-"+String.valueOf(t.monthDay)
				   			+" "+String.valueOf(t.hour)
				   			+":"+String.valueOf(t.minute));				   	
				   	app.settingsActivity.adapter.notifyDataSetChanged();
					
					ret = 2;
				
					break;
				}
				
				// 设备传回今天的累计运动数据。
				case SportsTodayActivity.CMD_TYPE_UPDATE_CURRENT:	
				{
					if(value.length < 15) return ret;
					
					// Bytes 1–8 follow the day-record layout. Battery, temperature and hrms are
					// single bytes 9–11, byte 12 is not read, and active time is bytes 13–14.
					accData.step = convertNegativeByteToPositiveShort(value[1])+ convertNegativeByteToPositiveShort(value[2])*256 ;

					float sp =convertNegativeByteToPositiveShort(value[3])+ convertNegativeByteToPositiveShort(value[4])*256;
					sp = sp/100;
					accData.distance = sp;
					
					accData.calories = convertNegativeByteToPositiveShort(value[5])+ convertNegativeByteToPositiveShort(value[6])*256;
					accData.restcal = convertNegativeByteToPositiveShort(value[7])+ convertNegativeByteToPositiveShort(value[8])*256;
					accData.vbat = convertNegativeByteToPositiveShort(value[9]);
					accData.temp = convertNegativeByteToPositiveShort(value[10]);
					
					accData.hrms = convertNegativeByteToPositiveShort(value[11]);
					
					accData.activetime = convertNegativeByteToPositiveShort(value[13])+ convertNegativeByteToPositiveShort(value[14])*256;
	
					// 表示更新的数据。
					ret = 1;
					
					break;
				}
				
				// 设备传回版本信息。
				case SportsTodayActivity.CMD_TYPE_SEND_VERSION:
				{
					if(value.length < 3) return ret;
					// The version is shown as high.low, with the minor part padded to two digits.
					// Bytes 5, 1 give 261, so 261/256 = 1 and 261%256 = 5, shown as "1.05".
					short ver = (short)(convertNegativeByteToPositiveShort(value[1]) + convertNegativeByteToPositiveShort(value[2])*256);
					// device_ver uses a different weighting, high*100 + low, so the same bytes 5,
					// 1 give 105.
					app.mainActivity.mBluetoothLeService.device_ver=(short)(convertNegativeByteToPositiveShort(value[1]) + convertNegativeByteToPositiveShort(value[2])*100);

					String v1 = String.valueOf(ver/256);
					String v2 = String.valueOf(ver%256);
					String v;
					if(v2.length()==1) v = v1+".0"+v2;
					else v = v1+"."+v2;
					
					// Written through app.todayActivity, which onCreate set to this activity.
					Map<String, Object> map = app.todayActivity.data.get(6);
					map.put("value", v);
					app.todayActivity.mAdapter.notifyDataSetChanged();
					ret = 3;			
					break;
				}
				
				// 设备传回睡眠记录数据。
				case SportsTodayActivity.CMD_TYPE_SEND_SLEEP:
				{
					// A sleep record needs bytes 1–18: the date, six two-byte counts, then start
					// hour and start minute.
					if(value.length < 19) return ret;
										
					int iYear = convertNegativeByteToPositiveShort(value[1])+ convertNegativeByteToPositiveShort(value[2])*256 ;
					int iMonth = convertNegativeByteToPositiveShort(value[3]);
					int iDay = convertNegativeByteToPositiveShort(value[4]);
					
					int sleep_enter_time=convertNegativeByteToPositiveShort(value[5])+ convertNegativeByteToPositiveShort(value[6])*256;
				    int sleep_spindles_time=convertNegativeByteToPositiveShort(value[7])+ convertNegativeByteToPositiveShort(value[8])*256;
					int sleep_deep_time=convertNegativeByteToPositiveShort(value[9])+ convertNegativeByteToPositiveShort(value[10])*256;
				    
					int sleep_rem_time=convertNegativeByteToPositiveShort(value[11])+ convertNegativeByteToPositiveShort(value[12])*256;
					int sleep_wakeup_time=convertNegativeByteToPositiveShort(value[13])+ convertNegativeByteToPositiveShort(value[14])*256;
					int sleep_wakeup_count=convertNegativeByteToPositiveShort(value[15])+ convertNegativeByteToPositiveShort(value[16])*256;
					int sleep_start_hour=convertNegativeByteToPositiveShort(value[17]);
					int sleep_start_minute=convertNegativeByteToPositiveShort(value[18]);
					int sleep_total_hour,sleep_total_minute;												
				    // The total sums five phases and leaves out the wake-up count. For example,
				    // 30+60+120+90+20 = 320 gives 5 h 20 min, which is parsed below as "5:20:00".
				    int sleep_total_time=sleep_enter_time+sleep_spindles_time+sleep_deep_time+sleep_rem_time+sleep_wakeup_time;
					sleep_total_hour=sleep_total_time/60;
					sleep_total_minute=sleep_total_time%60;
					
					String str = String.valueOf(iYear)+"-"+String.valueOf(iMonth)+"-"+String.valueOf(iDay);
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
					ParsePosition pos=new ParsePosition(0);  
					Date strtodate =formatter.parse(str, pos);
					
					str = String.valueOf(sleep_total_hour)+":"+String.valueOf(sleep_total_minute)+":00";
					formatter=new SimpleDateFormat("HH:mm:ss");  
					pos=new ParsePosition(0);  
					Date sleep_total_time_date =formatter.parse(str, pos);
					
					str = String.valueOf(sleep_start_hour)+":"+String.valueOf(sleep_start_minute)+":00";
					formatter=new SimpleDateFormat("HH:mm:ss");  
					pos=new ParsePosition(0);  
					Date sleep_start_time_date =formatter.parse(str, pos);
					
					
					
					// As with day records, a zero year skips the store.
					if(iYear!=0)sportsDB.getInstance(null).UpdateSleepData(strtodate,sleep_enter_time,sleep_spindles_time,sleep_deep_time,sleep_rem_time,sleep_wakeup_time,sleep_wakeup_count,sleep_total_time_date,sleep_start_time_date);	
					// 表示更新的是睡眠数据。
					ret = 4;
					break;
				}
				
				// IMA 紧急联系：发送短信并拨打电话。
				case SportsTodayActivity.CMD_TYPE_IMA_PHONE:{
					if(value.length < 2) return ret;
					// Only the ON sub-command triggers anything, and the SMS is sent before the
					// call is started.
					if(value[1] == SportsTodayActivity.CMD_TYPE_IMA_PHONE_ON){
						this.sendMessage();
						this.callPhone();						
					}
					break;
				}
				
				case SportsTodayActivity.CMD_TYPE_SEND_DEVICE_ID:{
					if(value.length < 7) return ret;
					// Joins the six bytes as unpadded decimals, so 1, 23, 255 gives "123255". This
					// case leaves ret at 0.
					String s1 = String.valueOf(this.convertNegativeByteToPositiveShort(value[1]))
							+ String.valueOf(this.convertNegativeByteToPositiveShort(value[2]))
							+ String.valueOf(this.convertNegativeByteToPositiveShort(value[3]))
							+ String.valueOf(this.convertNegativeByteToPositiveShort(value[4]))
							+ String.valueOf(this.convertNegativeByteToPositiveShort(value[5]))
							+ String.valueOf(this.convertNegativeByteToPositiveShort(value[6]));
					break;
				}
			}
			return ret;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mDevice != null) {
		}		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBluetoothReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-applied on every resume, because the title lives on app.mainActivity rather than on
		// this activity.
		app.mainActivity.setTitleName(getString(R.string.today_activity_title));		
		
		if(app.mainActivity.mBluetoothLeService != null)
		{
			app.mainActivity.mBluetoothLeService.mRefresh = 1;//强制更新蓝牙信号量
		}
	}		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling and reports
		// every key as unhandled.
		return false;
	}	
	
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 当手环反馈数据，则对数据进行解析。
			if ("com.norvodex.activity.ACTION_DATA_AVAILABLE".equals(action)) {
				// 如果解析到数据包，则对数据进行处理。
				if( stepProcessor.DecodeData(intent.getByteArrayExtra("com.norvodex.activity.EXTRA_DATA")) == 1 ) {
					// Only result 1 needs a refresh here, because the other packet types update
					// their own views or storage inside DecodeData.
					showTodayData();
				}
			}
		}
	};	
	
	/**
	 * 运动手环记录数据适配器。
	 * 自定义的adapter
	 */
	public   class SpecialAdapter extends SimpleAdapter  {
		
		/**
		 * Two translucent ARGB colors that are alternated row by row.
		 */
		private int[] colors = new int[] {0x30FF0000, 0x300000FF};
		
	     public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
	          super(context, data, resource, from, to);
	     }

	     @Override		
	     public View getView(int position, View convertView, ViewGroup parent) 
	     {
	          View view = super.getView(position, convertView, parent);
	          // Even positions get the first color and odd positions the second, e.g. row 3 gives
	          // 3 % 2 = 1.
	          int colorPos = position % colors.length;           
	          view.setBackgroundColor(colors[colorPos]);
	          return view;
	     }       
	}

}
