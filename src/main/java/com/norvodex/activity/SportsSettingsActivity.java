/*
 * Builds and drives the settings screen for a BLE bracelet. setData fills datalist with one map
 * per row and splitList with the four group-header maps, and sAdapter renders them. The ITEM_
 * constants are the row positions used by click handling and by updates. initTable loads stored
 * values from the bleSettings SharedPreferences into those rows, writing defaults on first run.
 * Each edit handler stores its value, rewrites its row's "value", calls notifyDataSetChanged and
 * writes a short command array through app.mainActivity.mBluetoothLeService; syncData pushes every
 * stored setting in one fixed sequence.
 */
package com.norvodex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvodex.R;
import com.norvodex.blebracelet.sportsDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportsSettingsActivity extends Activity{

	/**
	 * Every method here reads and writes this SharedPreferences file. Inside it, the boolean key
	 * "bleSettings" also serves as the first-run flag checked by initTable.
	 */
	public static final String STORE_NAME          = "bleSettings";
    /**
     * The ITEM_ values are indices into datalist as built by setData. Header rows sit at 0, 3, 9
     * and 12, so inserting or reordering rows in setData shifts every later index. ITEM_VERSION,
     * 15, is the last of the 16 rows.
     */
    public static final int ITEM_BLUETOOTH         = 1;
    public static final int ITEM_SYNC               = 2;
    public static final int ITEM_TELIN             = 4;
    public static final int ITEM_MSGIN             = 5;
    public static final int ITEM_PROMPT_SIT        = 6;
    public static final int ITEM_PROMPT_MEAD       = 7;
    public static final int ITEM_ALERT_TIME        = 8;
    public static final int ITEM_HEIGHT            = 10;
    public static final int ITEM_WEIGHT            = 11;
    public static final int ITEM_DISPLAY_TIME      = 13;
    public static final int ITEM_RESET             = 14;
    public static final int ITEM_VERSION           = 15;
    /**
     * Request code used to start DeviceScanActivity. onActivityResult has no case for it, so the
     * scan's result changes nothing on this screen.
     */
    private static final int REQUEST_SELECT_DEVICE = 2;
    public static final int REQUEST_SETTINGS = 3;
	
    ProgressBar mProgressBar;
	private ListView list;
	/**
	 * Each row map carries "itemTitle", "value" and "unit" as Strings and "imagehead" as an
	 * Integer drawable id. getView calls toString on the first three and unboxes the fourth, so
	 * every row must have all four keys.
	 */
	public List<Map<String, Object>> datalist;
	/**
	 * Holds the same map objects that serve as header rows in datalist. sAdapter tests membership
	 * with contains to pick the header layout and to disable clicks on those rows.
	 */
	private List<Map<String, Object>> splitList;
	private Context mContext = null;
	/**
	 * The application object cast to BleApp. This activity registers itself there as
	 * settingsActivity, and it reaches the BLE service and the other screens through its fields.
	 */
	BleApp app;
	IntentFilter bleIntent;
	bleOnReceiver bleReceiver;
	public static int content_id = 0;
	
	/**
	 * These literal arrays are replaced in onCreate by the string-array resources, so the
	 * resources decide the texts actually shown.
	 */
	private  String[] content_present = {"关闭","祝爸爸","祝妈妈","祝爷爷","祝奶奶","祝老公","祝老婆","祝兄弟","祝姐妹","祝好基友",
		"祝闺蜜","祝萌妹子","祝大叔","祝女王","祝女汉子","祝儿子","祝女儿"};  
	private  String[] content_wish = {"关闭","生日快乐","身体健康","减肥成功","福寿安康","学业有成","步步高升","一帆风顺",
		"心想事成","马上有钱","笑口常开","开心快乐","越长越帅 "};
	/**
	 * prompt_sit and prompt_mead are indexed directly by the stored interval values. Index 0 is
	 * therefore the off entry, and a stored interval must be smaller than the array length.
	 */
	public  String[] prompt_sit = {
		"关闭",
		"45分钟",
		"1小时",
		"2小时",
		"3小时",
		"4小时"};
	public  String[] prompt_mead = {
		"关闭",
		"1小时",
		"2小时",
		"3小时",
		"4小时",
		"5小时",
		"6小时",
		"7小时",
		"8小时",
		"9小时",
		"10小时",
		"11小时",
		"12小时"};
	 /**
	  * Rewrites the bluetooth row's text when a GATT connected or disconnected action arrives. No
	  * other action reaches it, because its filter holds only these two.
	  */
	 private final BroadcastReceiver mBluetoothStatusReceiver = new BroadcastReceiver() {
  	   
  	   @Override
        public void onReceive(Context context, Intent intent) {
           final String action = intent.getAction();
           
           if ("com.norvodex.activity.ACTION_GATT_CONNECTED".equals(action)) {
        	   // The row map is shared with the adapter, so changing it in place and calling
        	   // notifyDataSetChanged is enough to redraw.
        	   Map<String, Object> item = datalist.get(ITEM_BLUETOOTH);
        	   item.put("value", getString(R.string.bluetooth_connected));
        	   adapter.notifyDataSetChanged();
           } else if ("com.norvodex.activity.ACTION_GATT_DISCONNECTED".equals(action)) {
        	   Map<String, Object> item = datalist.get(ITEM_BLUETOOTH);
        	   item.put("value", getString(R.string.bluttooth_disconnect));
        	   adapter.notifyDataSetChanged();
           }
        }
     };
     
     private static IntentFilter makeBluetoothStatusFilter() {
         final IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction("com.norvodex.activity.ACTION_GATT_CONNECTED");
         intentFilter.addAction("com.norvodex.activity.ACTION_GATT_DISCONNECTED");
       
         return intentFilter;
     }
     
     /**
      * Asks the service for its current connection state and shows the matching text through
      * updateUI. It requires app.mainActivity and its mBluetoothLeService to be set.
      */
     public void UpdateBTStatus(){
    	 updateUI(ITEM_BLUETOOTH, getString(app.mainActivity.mBluetoothLeService.isConnected()
    			 ? R.string.bluetooth_connected : R.string.bluttooth_disconnect));
     }
     
     @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_settings);
		// Both lists must exist before setData fills them and before the adapter wraps them.
		datalist = new ArrayList<Map<String, Object>>();
		splitList = new ArrayList<Map<String, Object>>();
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		 mProgressBar.setVisibility(View.INVISIBLE);
		 
		 
		    // bleReceiver listens for the app's own actions plus phone-state and SMS broadcasts.
		    // onDestroy unregisters both receivers registered here.
		    bleReceiver = new bleOnReceiver();//注册广播
    		bleIntent = new IntentFilter("com.norvodex.activity.USER_ACTION");
    		bleIntent.addAction("com.norvodex.btnet");
    		bleIntent.addAction("com.norvodex.sync");
    		bleIntent.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    		bleIntent.addAction("android.provider.Telephony.SMS_RECEIVED");
    		registerReceiver(bleReceiver, bleIntent);//注册BLE服务广播
		  	 
    		registerReceiver(mBluetoothStatusReceiver, makeBluetoothStatusFilter());
    		 
		 mContext = getApplicationContext();
			app = (BleApp) getApplicationContext();	
			// Publishing this instance on the application object lets other components call back
			// into it, for example through updateUI or SendTelIn.
			app.settingsActivity = this;
			prompt_sit = getResources().getStringArray(R.array.longtimesit);
			prompt_mead = getResources().getStringArray(R.array.medicine);
			content_present = getResources().getStringArray(R.array.present);
			content_wish = getResources().getStringArray(R.array.wish);
			list = (ListView) findViewById(R.id.list_settings);
			// Order matters: setData builds the rows, and the adapter then wraps the same list
			// objects. initTable runs last because it ends with adapter.notifyDataSetChanged.
			setData();
			adapter = new sAdapter(this, datalist,splitList);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					// position is the row index, so each case maps an ITEM_ constant to its
					// handler. Header rows are disabled by sAdapter.isEnabled, and ITEM_VERSION
					// has no case, so tapping it does nothing.
					switch(position) {
					
					case ITEM_BLUETOOTH:
						// Any exception from starting the scan activity is swallowed, and the
						// screen stays as it was.
						try{
							connectDevice();
						}catch(Exception e){
							
						}
						break;
					case ITEM_SYNC:
						syncData();
						break;
					case ITEM_TELIN:
						setTelIncome();
						break;
					case ITEM_MSGIN:
						setMsgIncome();
						break;
					case ITEM_PROMPT_SIT:
						setSitPrompt();
						break;
					case ITEM_PROMPT_MEAD:
						setMeadPrompt();
						break;
					case ITEM_ALERT_TIME:
						setAlertTime();
						break;
					case ITEM_HEIGHT:
						setHeight();
						break;
					case ITEM_WEIGHT:
						setWeight();
						break;				
					case ITEM_DISPLAY_TIME:
						setDisplayTime();
						break;
					case ITEM_RESET:
						factory_reset();
						break;
					}
				}
			});
			initTable();
	}
     
	@Override
	 public void onDestroy() {
	        super.onDestroy();
	      
	        // Pairs with the two registerReceiver calls in onCreate.
	        unregisterReceiver(bleReceiver);
	        unregisterReceiver(mBluetoothStatusReceiver);
	    }
	 
	 @Override
	 public void onResume() {
	     super.onResume();
	    
	     // The title is shown by the main activity, so it is set again each time this screen
	     // returns to the foreground.
	     app.mainActivity.setTitleName(getString(R.string.setting_activity_title));
	 }
	
	sAdapter adapter;
	
	/**
	 * tp_id is ITEM_BLUETOOTH or ITEM_SYNC; any other value is ignored. The sync row
	 * keeps its "syncing" text until updateUI(ITEM_SYNC, ...) replaces it.
	 */
	void updateUI(int tp_id, String args) {
		switch (tp_id) {
	
		case ITEM_BLUETOOTH:
			datalist.get(ITEM_BLUETOOTH).put("value", args);
			adapter.notifyDataSetChanged();
			break;
		case ITEM_SYNC:
			datalist.get(ITEM_SYNC).put("value", args);
			adapter.notifyDataSetChanged();
			break;
		}

	}
	 void connectDevice(){
		
		Intent intent = new Intent(SportsSettingsActivity.this, DeviceScanActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_DEVICE);
		
	}
	 /**
	  * Asks for confirmation first. Only the OK button sends the reset; Cancel has no listener and
	  * just closes the dialog.
	  */
	 void factory_reset(){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	       	 alert.setTitle(getString(R.string.settings_sure_delete))
	       	 .setIcon(android.R.drawable.ic_dialog_info)
	       	 .setPositiveButton(getString(R.string.dialog_ok),
	       			 new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which){
		        	 // reset command sent to the bracelet
		        	 byte[] dt = new byte[2];
		        	    // The first byte is the factory command, followed by a fixed second byte.
		        	    dt[0] = SportsTodayActivity.CMD_TYPE_FACTORY;
		        		dt[1] = 0x5A;
		        		app.mainActivity.mBluetoothLeService.writeData(dt);	
		        		
		        		// Local records are cleared right after the command is written, in the
		        		// same click, without waiting for any reply from the bracelet.
		        		sportsDB sportsdb = sportsDB.getInstance(null);
		        		sportsdb.factory_reset();
		        		app.todayActivity.clearTodayData();	                      
		          
		         }
	       		 })
		         .setNegativeButton(getString(R.string.dialog_cancel), null).show();
	 }
	 
	 void syncData(){
		 
		// When the service reports no connection, nothing is sent and the sync row keeps its
		// current text.
		if (!app.mainActivity.mBluetoothLeService.isConnected()){
			
		}else{
			final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			
			Map<String, Object> item = datalist.get(ITEM_SYNC);
       	    // The syncing text is set before any command goes out, so it shows for the whole
       	    // sequence below.
       	    item.put("value", mContext.getString(R.string.syncing));
       	  
       	    adapter.notifyDataSetChanged();
       	    // date
       	    byte[] dt = new byte[5];
			 dt[0] = SportsTodayActivity.CMD_TYPE_DATE;
			 Time t = new Time();
			 t.setToNow();
			 // The year is sent as a high byte then a low byte. Time.month counts from 0, hence
			 // the +1, so months go out as 1 to 12; monthDay is already 1-based.
			 dt[1] = (byte) (t.year / 256);
			 dt[2] = (byte) (t.year % 256);
			 dt[3] = (byte) (t.month+1);
			 dt[4] = (byte) (t.monthDay);
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  // time of day
			  dt = new byte[4];
			  dt[0] = SportsTodayActivity.CMD_TYPE_TIME;
			  Time t1 = new Time();
			  t1.setToNow();
			  // Hour, minute and second each fit in one byte. A second Time object is read here
			  // instead of reusing t.
			  dt[1] = (byte) t1.hour;
			  dt[2] = (byte) t1.minute;
			  dt[3] = (byte) t1.second;
			
			  app.mainActivity.mBluetoothLeService.writeData(dt);
	    		
		
		    dt = new byte[2];
			  // Wish and present are stored indices, defaulting to 0, and each is sent as one
			  // byte.
			  int va = settings.getInt("wish", 0);
			  dt[0] = SportsTodayActivity.CMD_TYPE_WISH;
			  dt[1] = (byte) va;
			  app.mainActivity.mBluetoothLeService.writeData(dt);
		
			  dt = new byte[2];
			  va = settings.getInt("present", 0);
			  dt[0] = SportsTodayActivity.CMD_TYPE_PRESENT;
			  dt[1] = (byte) va;
			 app.mainActivity.mBluetoothLeService.writeData(dt);
			 
			  // sitting reminder: interval, start and end time
			  dt = new byte[6];
			  dt[0] = SportsTodayActivity.CMD_TYPE_PROMPT_SIT;
			  // Byte 1 holds the interval index. The start and end values are each split high byte
			  // first: for example, 480 becomes 480/256 = 1 and 480%256 = 224.
			  dt[1] = (byte) settings.getInt("sitInterval",0);
			  int vs = settings.getInt("sitStartTime",0);
			  dt[2] = (byte) (vs / 256);
			  dt[3] = (byte) (vs % 256);
			  int ve = settings.getInt("sitEndTime",0);
			  dt[4] = (byte) (ve / 256);
			  dt[5] = (byte) (ve % 256);
			  
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  
			  // medicine reminder: interval, start and end time
			  dt = new byte[6];
			  dt[0] = SportsTodayActivity.CMD_TYPE_PROMPT_MEAD;
			  dt[1] = (byte) settings.getInt("meadInterval",0);
			  vs = settings.getInt("meadStartTime",0);
			  dt[2] = (byte) (vs / 256);
			  dt[3] = (byte) (vs % 256);
			  ve = settings.getInt("meadEndTime",0);
			  dt[4] = (byte) (ve / 256);
			  dt[5] = (byte) (ve % 256);
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  
			  
			  dt = new byte[2];
			  // The defaults 65, 165 and 5 apply only when a key is missing. initTable writes 65,
			  // 165 and 10 on first run.
			  va = settings.getInt("bodyWeight",65);
			  dt[0] = SportsTodayActivity.CMD_TYPE_BODYWEIGHT;
			  dt[1] = (byte) va;
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  dt = new byte[2];
			  dt[0] = SportsTodayActivity.CMD_TYPE_BODYHEIGHT;
			  dt[1] = (byte) settings.getInt("bodyHeight",165);
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  dt = new byte[2];
			  dt[0] = SportsTodayActivity.CMD_TYPE_DISPLAY_TIME;
			  dt[1] = (byte) settings.getInt("displayTime",5);
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  // alarm; 0xff 0xff switches it off
			  dt = new byte[3];
			  dt[0] = SportsTodayActivity.CMD_TYPE_ALERT_TIME;
			   // SWAlertTime true means the alarm is switched off. The stored hour and minute are
			   // sent only when it is false; otherwise both bytes are 0xff.
			   Boolean val = settings.getBoolean("SWAlertTime",true);
			  if(val == false){
				 
				  dt[1] = (byte) settings.getInt("AlertTimeHour",12);
				  dt[2] = (byte) settings.getInt("AlertTimeMinute",0);
			  }else{
				  dt[1] = (byte) 0xff;
				  dt[2] = (byte) 0xff;
			  }
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  dt = new byte[2];
			  dt[0] = SportsTodayActivity.CMD_TYPE_FINDME;
			  // FindMe is set by setTelIncome and setMsgIncome from the two notification toggles.
			  Boolean vala = settings.getBoolean("FindMe", false);
			  if(vala==true){
				  dt[1] = SportsTodayActivity.CMD_TYPE_FINDME_ON;
			  }else{
				  dt[1] = SportsTodayActivity.CMD_TYPE_FINDME_OFF;
			  }
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  
			  // These single-byte commands close the sync and are sent in this order, GET_VERSION twice.
			  dt = new byte[1];
			  dt[0] = SportsTodayActivity.CMD_TYPE_GET_SLEEP;
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			  dt = new byte[1];
			  dt[0] = SportsTodayActivity.CMD_TYPE_GET_VERSION;
			  app.mainActivity.mBluetoothLeService.writeData(dt);

			  dt = new byte[1];
			  dt[0] = SportsTodayActivity.CMD_TYPE_GET_VERSION;
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
			   dt = new byte[1];
			  dt[0] = SportsTodayActivity.CMD_TYPE_GETDAY_DATA;
			  
			  app.mainActivity.mBluetoothLeService.writeData(dt);
			  
		}
	 }
	 
	 /**
	  * Empty input is ignored and the dialog just closes. Values from 10 to 255 are stored as
	  * bodyHeight, shown as for example "180cm", and sent as one byte. Anything outside that range
	  * only shows an alert and leaves stored data untouched.
	  */
	 void setHeight(){
		 
		 LayoutInflater inflater = getLayoutInflater();  
		 final View layout = inflater.inflate(R.layout.input_dialog_layout,(ViewGroup) findViewById(R.id.input_dialog));
		 TextView txt = (TextView)layout.findViewById(R.id.text_input_number);
		 txt.setText("    " + mContext.getString(R.string.settings_height) + ":");
         new AlertDialog.Builder(this)
             .setTitle(mContext.getString(R.string.dialog_input))
             .setView(layout)
             .setPositiveButton(mContext.getString(R.string.dialog_ok),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 EditText num =	(EditText)layout.findViewById(R.id.edit_input_number);
                    	 String st = num.getText().toString();
                    	if(!st.equals("")){
                    	  // Integer.valueOf throws NumberFormatException for text that is not an
                    	  // integer.
                    	  int height = Integer.valueOf(st);
                    	  if((height<10)||(height>255)){
                    		  
                    		  showAlertBox(getString(R.string.str_prompt),getString(R.string.bodyheight_alarm));
                    		  return;
                    	  }else{
                    	  final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
              			  SharedPreferences.Editor editor = settings.edit();
              			  editor.putInt("bodyHeight", height);
              			  editor.commit();
              			  Map<String, Object> item = datalist.get(ITEM_HEIGHT);
                    	  item.put("value", Integer.toString(height)+"cm");
                    	  adapter.notifyDataSetChanged();
                    	  byte[] dt = new byte[2];
             			  dt[0] = SportsTodayActivity.CMD_TYPE_BODYHEIGHT;
             			  dt[1] = (byte) height;
             			app.mainActivity.mBluetoothLeService.writeData(dt);
                    	  }
                    	}
                    }
             }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
             .show();
		 
		
	 }
	 
	 
	 /**
	  * Follows the same flow as setHeight, using the key bodyWeight and a "kg" suffix. The row
	  * shows the text exactly as typed, while the stored and sent value is the parsed integer, so
	  * "070" shows as "070kg" but stores 70.
	  */
	 void setWeight(){
		 
		 LayoutInflater inflater = getLayoutInflater();  
		 final View layout = inflater.inflate(R.layout.input_dialog_layout,(ViewGroup) findViewById(R.id.input_dialog));
		 TextView txt = (TextView)layout.findViewById(R.id.text_input_number);
		 txt.setText("    " + mContext.getString(R.string.settings_weight) + ":");
         new AlertDialog.Builder(this)
             .setTitle(mContext.getString(R.string.dialog_input))
             .setView(layout)
             .setPositiveButton(mContext.getString(R.string.dialog_ok),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 EditText num =	(EditText)layout.findViewById(R.id.edit_input_number);
                    	 if(!num.getText().toString().equals("")){
                    	 int inputValue = Integer.valueOf(num.getText().toString());
                    	 if((inputValue<10)||(inputValue>255)){
                    		 showAlertBox(getString(R.string.str_prompt),getString(R.string.bodyweight_alarm));
                       		 return;
                    	 }
                    	 // The byte sent keeps only the low 8 bits, so 200 goes out as the bit
                    	 // pattern 0xC8; the stored value is the one entered.
               			 final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
               			 SharedPreferences.Editor editor = settings.edit();
               			 editor.putInt("bodyWeight", inputValue);
               			 editor.commit();
               			 
               			 Map<String, Object> item = datalist.get(ITEM_WEIGHT);
                    	 item.put("value", num.getText()
                    			 .toString() + "kg");
                    	 adapter.notifyDataSetChanged();
                    	 byte[] dt = new byte[2];
              			 dt[0] = SportsTodayActivity.CMD_TYPE_BODYWEIGHT;
              			 dt[1] = (byte) inputValue;
              			 app.mainActivity.mBluetoothLeService.writeData(dt);
                    	 }
                    	
                    }
             }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
             .show();
		 
		
	 }
	 
	 /**
	  * A one-button info dialog. Its Ok listener does nothing, so pressing it only dismisses the
	  * box.
	  */
	 private void showAlertBox(String title, String msg)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		
			alertbox.setMessage(msg);
			alertbox.setTitle(title);
			alertbox.setIcon(android.R.drawable.ic_dialog_info);
				
			alertbox.setNeutralButton("Ok",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alertbox.show();
			}
	 
	 /**
	  * Follows the same flow as setHeight, with an accepted range of 3 to 255, the key displayTime
	  * and an "s" suffix.
	  */
	 void setDisplayTime(){
		 LayoutInflater inflater = getLayoutInflater();  
		 final View layout = inflater.inflate(R.layout.input_dialog_layout,(ViewGroup) findViewById(R.id.input_dialog));
		 TextView txt = (TextView)layout.findViewById(R.id.text_input_number);
		 txt.setText("    " + mContext.getString(R.string.settings_display_time) + ":");
         new AlertDialog.Builder(this)
             .setTitle(mContext.getString(R.string.dialog_input))
             .setView(layout)
             .setPositiveButton(mContext.getString(R.string.dialog_ok),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 EditText num =	(EditText)layout.findViewById(R.id.edit_input_number);
                    	 if(!num.getText().toString().equals("")){
                    	 int displayTime = Integer.valueOf(num.getText().toString());
                    	 if((displayTime<3)||(displayTime>255)){
                    		 showAlertBox(getString(R.string.str_prompt),getString(R.string.display_time_alarm));
                       		 return;
                    	 }
                    	
              			 final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
              			 SharedPreferences.Editor editor = settings.edit();
              			 editor.putInt("displayTime", displayTime);
              			 editor.commit();
              			 Map<String, Object> item = datalist.get(ITEM_DISPLAY_TIME);
                    	 item.put("value", num.getText()
                    			 .toString() + "s");
                    	  adapter.notifyDataSetChanged();
                    	 byte[] dt = new byte[2];
						 dt[0] = SportsTodayActivity.CMD_TYPE_DISPLAY_TIME;
						 dt[1] = (byte) displayTime;
						 app.mainActivity.mBluetoothLeService.writeData(dt);
                    	 }
                    }
                    
             }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
             .show();
	 }
	 
	 /**
	  * The CheckBox carries the off label and starts checked when SWAlertTime is true, so checked
	  * means the alarm is off. The picker opens at the stored hour and minute, shown in 24-hour
	  * form.
	  */
	 void setAlertTime(){
		 LayoutInflater inflater = getLayoutInflater();  
		 final View layout = inflater.inflate(R.layout.time_dialog_layout,(ViewGroup) findViewById(R.id.time_dialog));
		 TextView txt = (TextView)layout.findViewById(R.id.text_input_time);
		 txt.setText("    " + mContext.getString(R.string.settings_alert_time) + ":");
		 TimePicker picker = (TimePicker) layout.findViewById(R.id.timePickerAlert);
		 picker.setIs24HourView(true);
		     final SharedPreferences s = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		     Boolean al = s.getBoolean("SWAlertTime",true);
		     CheckBox chk = (CheckBox) layout.findViewById(R.id.checkBoxAlert);
		     chk.setText(getString(R.string.settings_off));
		     chk.setChecked(al);
		     picker.setCurrentHour(s.getInt("AlertTimeHour", 0));               
		     picker.setCurrentMinute(s.getInt("AlertTimeMinute",0));
		     
         new AlertDialog.Builder(this)
             .setTitle(mContext.getString(R.string.dialog_input))
             .setView(layout)
             .setPositiveButton(mContext.getString(R.string.dialog_ok),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	 TimePicker timepicker = (TimePicker) layout.findViewById(R.id.timePickerAlert);
                    	 CheckBox cbAlert =(CheckBox) layout.findViewById(R.id.checkBoxAlert);
              			 
                    	 final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
              			 // The picker's time is stored even when the alarm is switched off, so
              			 // reopening the dialog shows the last chosen time.
              			 Boolean sw = cbAlert.isChecked();
              	
              			 SharedPreferences.Editor editor = settings.edit();
              			 editor.putBoolean("SWAlertTime", sw);
              			 
              			 editor.putInt("AlertTimeHour", timepicker.getCurrentHour());
              			 editor.putInt("AlertTimeMinute", timepicker.getCurrentMinute());
              			 editor.commit();
              			 
              			 Map<String, Object> item = datalist.get(ITEM_ALERT_TIME);
              			 if(sw==false){              				 
                    	 // The hour is unpadded and the minute padded to two digits: 7 and 5 give
                    	 // "7:05".
                    	 String st =Integer.toString(timepicker.getCurrentHour()) 
                			 + ":" + String.format("%02d", timepicker.getCurrentMinute());             				 
                    	 item.put("value", st );
              			 }else{
              				item.put("value", mContext.getString(R.string.settings_off));
              			 }
                    	 adapter.notifyDataSetChanged();
                    	 
                    	 byte[] dt = new byte[3];
                   	     dt[0] = SportsTodayActivity.CMD_TYPE_ALERT_TIME;
                   	     // When switched off, both bytes are 0xff, matching what syncData sends.
                   	     dt[1] = sw? (byte)0xff:(byte) timepicker.getCurrentHour().intValue(); 
                   		 dt[2] = sw? (byte)0xff:(byte) timepicker.getCurrentMinute().intValue();
                   		 app.mainActivity.mBluetoothLeService.writeData(dt);
                    	 
                     }
                         
             }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
             .show();
		 
	 }
	 
	 /**
	  * Flips telIncome, which reads as true when absent, and commits. It then derives FindMe
	  * again: true whenever telIncome is now on, and false only when both telIncome and msgIncome
	  * are off. For example, turning tel off while msg is on leaves FindMe as it was.
	  */
	 void setTelIncome(){
		 
		 	final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			Boolean val = settings.getBoolean("telIncome",true);
			val = !val;
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("telIncome", val);
			editor.commit();
			
			// These reads come after the first commit, so they see the flipped value. The same
			// editor is then committed again with the FindMe change.
			if(settings.getBoolean("telIncome",true)==true){
				 editor.putBoolean("FindMe", true);
			  }else{
				  if(settings.getBoolean("msgIncome",false)==false){
					  editor.putBoolean("FindMe",false);
				  }
			  }
			  editor.commit();	
			 
			
			 Map<String, Object> item = datalist.get(ITEM_TELIN);
       	     if(val == true) {
       		    item.put("value", mContext.getString(R.string.settings_on));
       	     } else {
       		    item.put("value", mContext.getString(R.string.settings_off));
       	     }  
       	     adapter.notifyDataSetChanged();
       	     
       	     // The FindMe state is written to the bracelet at once, whether or not it changed.
       	     refFindMe();
       	     
	 }
	 
	 /**
	  * Mirrors setTelIncome with the roles of msgIncome and telIncome swapped.
	  */
	 void setMsgIncome(){
		 
		 	final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			Boolean val = settings.getBoolean("msgIncome",true);
			val = !val;
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("msgIncome", val);
			editor.commit();
			
			if(settings.getBoolean("msgIncome",true)==true){
				 editor.putBoolean("FindMe", true);
			  }else{
				  if(settings.getBoolean("telIncome",false)==false){
					  editor.putBoolean("FindMe",false);
				  }
			  }
			  editor.commit();	
			 
			
			 Map<String, Object> item = datalist.get(ITEM_MSGIN);
       	     if(val == true) {
       		    item.put("value", mContext.getString(R.string.settings_on));
       	     } else {
       		    item.put("value", mContext.getString(R.string.settings_off));
       	     }  
       	     adapter.notifyDataSetChanged();
       	     
       	     refFindMe();
       	     
	 }
	 
	 /**
	  * Sends the stored FindMe flag, false when absent, as the on or off sub-command.
	  */
	 void refFindMe(){
		 byte[] dt = new byte[2];
		  final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		  Boolean vala = settings.getBoolean("FindMe", false);
		  dt[0] = SportsTodayActivity.CMD_TYPE_FINDME;
		  if(vala==true){
			  dt[1] = SportsTodayActivity.CMD_TYPE_FINDME_ON;
		  }else{
			  dt[1] = SportsTodayActivity.CMD_TYPE_FINDME_OFF;
		  }
		  app.mainActivity.mBluetoothLeService.writeData(dt);
	 }
	 
	 /**
	  * Sends the incoming-call command only while telIncome is on (true when the key is absent);
	  * otherwise nothing is written.
	  */
	 void SendTelIn(){
		 final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		Boolean val = settings.getBoolean("telIncome",true);
		if(val){
		 byte[] dt = new byte[2];
		  dt[0] = SportsTodayActivity.CMD_TYPE_TELIN;
		  dt[1] = SportsTodayActivity.CMD_TYPE_INCOME;
		  app.mainActivity.mBluetoothLeService.writeData(dt);
		}
			  
	 }
	 /**
	  * Works like SendTelIn, but for msgIncome and the message command.
	  */
	 void SendMsgIn(){
		 final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		  Boolean val = settings.getBoolean("msgIncome",true);
		  if(val){
			  byte[] dt = new byte[2];
			  dt[0] = SportsTodayActivity.CMD_TYPE_MSGIN;
			  dt[1] = SportsTodayActivity.CMD_TYPE_INCOME;
			  app.mainActivity.mBluetoothLeService.writeData(dt);
		  }
	 }
	 void setSitPrompt(){
		 Intent intent= new Intent(this,SitPromptActivity.class); 
		 // Request codes 11 and 12 tell onActivityResult which row to refresh.
		 startActivityForResult(intent, 11);
	 }
	 
	 void setMeadPrompt(){
		 Intent intent= new Intent(this,MeadPromptActivity.class); 
		 startActivityForResult(intent, 12);
	 }
	 
	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The row is read again from preferences whatever the resultCode and data, so it shows
		 // whatever is stored when the prompt screen returns.
		 switch (requestCode) {
		 case 11: {
				Map<String, Object> item = datalist.get(ITEM_PROMPT_SIT);
				SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
				// The stored interval is cast to byte and then indexes the resource array. For
				// example, sitInterval 2 shows prompt_sit[2], while 0 shows the off string.
				byte intervalSit = (byte) settings.getInt("sitInterval",0);
		        if(intervalSit == 0){
		        	item.put("value", mContext.getString(R.string.settings_off)); 
		        }else{ 
	    			item.put("value", prompt_sit[intervalSit]);
	        	}
	        adapter.notifyDataSetChanged();
		 }
		 break;
		 case 12:{
		  Map<String, Object> item =  datalist.get(ITEM_PROMPT_MEAD);
			SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			byte intervalMead = (byte) settings.getInt("meadInterval",0);
	        if(intervalMead == 0){
	        	item.put("value", mContext.getString(R.string.settings_off));
	        }else{
    			item.put("value",  prompt_mead[intervalMead]);
        	}
	        adapter.notifyDataSetChanged();
		 }
		 break;
		 
		 }
	 }
	 
	 /**
	  * Builds all 16 rows in display order. The four maps also added to splitList are the headers
	  * at positions 0, 3, 9 and 12. initTable overwrites the value texts set here for most rows.
	  */
	 private void setData() {
			Map<String, Object> mp = new HashMap<String, Object>();
			mp.put("itemTitle", mContext.getString(R.string.settings_wirless));
			mp.put("imagehead", R.drawable.bluetooth);
			mp.put("unit", " ");
			mp.put("value", " ");
			datalist.add(mp);
			splitList.add(mp);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imagehead", R.drawable.bluetooth);
			map.put("itemTitle", mContext.getString(R.string.settings_bluetooth));
			map.put("unit", " ");
			// Starts as disconnected; initTable, UpdateBTStatus and the status receiver change it.
			map.put("value", mContext.getString(R.string.bluttooth_disconnect));
			datalist.add(map);

		
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("itemTitle", mContext.getString(R.string.settings_sync));
			map1.put("unit", " ");
			map1.put("value", mContext.getString(R.string.no_sync));
			map1.put("imagehead", R.drawable.sync_a);
			datalist.add(map1);

		
			Map<String, Object> mp1 = new HashMap<String, Object>();
			mp1.put("itemTitle", mContext.getString(R.string.settings_commsetup));
			mp1.put("unit", " ");
			mp1.put("value", " ");
			mp1.put("imagehead", R.drawable.bluetooth);
			datalist.add(mp1);
			splitList.add(mp1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("itemTitle", mContext.getString(R.string.settings_telincome));
			map2.put("value", mContext.getString(R.string.settings_off));
			map2.put("unit", " ");
			map2.put("imagehead", R.drawable.telincome);
			datalist.add(map2);

			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("itemTitle", mContext.getString(R.string.settings_msgincome));
			map3.put("value", mContext.getString(R.string.settings_off));
			map3.put("unit", " ");
			map3.put("imagehead", R.drawable.msgincome);
			datalist.add(map3);
			

			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("itemTitle", mContext.getString(R.string.settings_sit_text));
			map4.put("value", mContext.getString(R.string.settings_off));
			map4.put("unit", " ");
			map4.put("imagehead", R.drawable.settings_sit);
			datalist.add(map4);
			
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("itemTitle", mContext.getString(R.string.settings_mead_text));
			map5.put("value", mContext.getString(R.string.settings_off));
			map5.put("unit", " ");
			map5.put("imagehead", R.drawable.settings_medicine);
			datalist.add(map5);

			Map<String, Object> map6 = new HashMap<String, Object>();
			map6.put("itemTitle", mContext.getString(R.string.settings_alert_time));
			map6.put("unit", " ");
			map6.put("value", "6:30");
			map6.put("imagehead", R.drawable.alarm_time);
			datalist.add(map6);

			
			Map<String, Object> mp2 = new HashMap<String, Object>();
			mp2.put("itemTitle", mContext.getString(R.string.settings_userparam));
			mp2.put("unit", " ");
			mp2.put("value", " ");
			mp2.put("imagehead", R.drawable.bluetooth);
			datalist.add(mp2);
			splitList.add(mp2);
			
			
			Map<String, Object> map7 = new HashMap<String, Object>();
			map7.put("itemTitle", mContext.getString(R.string.settings_height));
			map7.put("value", "165cm");
			map7.put("unit", " ");
			map7.put("imagehead", R.drawable.body_height);
			datalist.add(map7);

		
			Map<String, Object> map8 = new HashMap<String, Object>();
			map8.put("itemTitle", mContext.getString(R.string.settings_weight));
			map8.put("value", "65Kg");
			map8.put("unit", " ");
			map8.put("imagehead", R.drawable.body_weight);
			datalist.add(map8);
			
			


		
			Map<String, Object> mp3 = new HashMap<String, Object>();
			mp3.put("itemTitle", mContext.getString(R.string.settings_systemsetup));
			mp3.put("unit", " ");
			mp3.put("value", " ");
			mp3.put("imagehead", R.drawable.bluetooth);
			datalist.add(mp3);
			splitList.add(mp3);
			
			Map<String, Object> map9 = new HashMap<String, Object>();
			map9.put("itemTitle", mContext.getString(R.string.settings_display_time));
			map9.put("unit", " ");
			map9.put("value", "10s");
			map9.put("imagehead", R.drawable.display_time);
			datalist.add(map9);
	
		
			Map<String, Object> map10 = new HashMap<String, Object>();
			map10.put("itemTitle", mContext.getString(R.string.settings_factoryreset));
			map10.put("value", mContext.getString(R.string.settings_delete_prompt));
			map10.put("unit", " ");
			map10.put("imagehead", R.drawable.settings_reset);
			datalist.add(map10);

		
			Map<String, Object> map11 = new HashMap<String, Object>();
			map11.put("itemTitle", mContext.getString(R.string.settings_about));
			// Stays empty until initTable fills in versionName.
			map11.put("value", "");
			map11.put("unit", " ");
			map11.put("imagehead", R.drawable.settings_version);
			datalist.add(map11);

		
		}
	 /**
	  * On first run, when the bleSettings flag is false or absent, it writes a full set of
	  * defaults. It then copies stored values into each row's "value" and redraws once at the end.
	  */
	 void initTable() {
			
			final SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			
				Boolean val = settings.getBoolean("bleSettings", false);
				if (val == false) {
					SharedPreferences.Editor editor = settings.edit();
					// The flag is committed together with the defaults, so they are written only
					// once.
					editor.putBoolean("bleSettings", true);
					editor.putInt("displayTime", 10);
					editor.putInt("AlertTimeHour", 0);
					editor.putInt("AlertTimeMinute", 0);
					editor.putBoolean("SWAlertTime", true);
					editor.putInt("sitInterval",0);
					editor.putInt("sitStartTime", 0);
					editor.putInt("sitEndTime", 0);
					editor.putInt("meadInterval",0);
					editor.putInt("meadStartTime", 0);
					editor.putInt("meadEndTime", 0);
					editor.putInt("bodyHeight", 165);
					editor.putInt("bodyWeight", 65);
					// Both notification toggles and FindMe start off, which agrees with the FindMe
					// rule kept by setTelIncome and setMsgIncome.
					editor.putBoolean("telIncome", false);
					editor.putBoolean("msgIncome", false);
					editor.putBoolean("SWIMAPhone", true);
					
					editor.putString("IMAPhone", "0");
					editor.putBoolean("FindMe", false);
					editor.putInt("powersave", 4);
					editor.putBoolean("FindMeSound", false);
					editor.commit();
				}
				
				// The connection is checked only when the service exists; otherwise the row keeps
				// the disconnected text from setData.
				if(this.app.mainActivity.mBluetoothLeService!=null){
					Map<String, Object> item = datalist.get(ITEM_BLUETOOTH);
				if (this.app.mainActivity.mBluetoothLeService.isConnected())
	    			   item.put("value", getString(R.string.bluetooth_connected));
	    			
				}
				Boolean val1 = settings.getBoolean("telIncome", true);
				Map<String, Object> item = datalist.get(ITEM_TELIN);
		        if(val1 == true) {
		    	   item.put("value", mContext.getString(R.string.settings_on));
		        } else {
		    	   item.put("value", mContext.getString(R.string.settings_off));
		        }
		        
		        val1 = settings.getBoolean("msgIncome", true);
		    	item = datalist.get(ITEM_MSGIN);
		        if(val1 == true) {
		    	   item.put("value", mContext.getString(R.string.settings_on));
		        } else {
		    	   item.put("value", mContext.getString(R.string.settings_off));
		        }
		        
			 int value = settings.getInt("displayTime", 5);
			 Map<String, Object> item1 = datalist.get(ITEM_DISPLAY_TIME);
        	 item1.put("value", Integer.toString(value) + "s"); 
        	 
        	
        	 value = settings.getInt("bodyHeight", 165);
        	 Map<String, Object> item2 = datalist.get(ITEM_HEIGHT);
        	 item2.put("value", Integer.toString(value) + "cm");
        	 
        	 value = settings.getInt("bodyWeight",65);
        	 Map<String, Object> item3 = datalist.get(ITEM_WEIGHT);
        	 item3.put("value", Integer.toString(value) + "kg");
        	 
        	 // The alarm row shows H:MM only when SWAlertTime is false, and the off text
        	 // otherwise, matching setAlertTime.
        	 Boolean al = settings.getBoolean("SWAlertTime",true);
        	 item = datalist.get(ITEM_ALERT_TIME);
            if(al==false){           	  
           	    int h = settings.getInt("AlertTimeHour", 12);
           		int m = settings.getInt("AlertTimeMinute",0);
           		String st =Integer.toString(h) 
           				+ ":" + String.format("%02d", m) ;                       	 
                item.put("value",st);
            }else{
               item.put("value", mContext.getString(R.string.settings_off));
            } 
         
            

		 // The stored int is cast through byte before indexing, the same way onActivityResult does
		 // it.
		 value = (byte) settings.getInt("sitInterval",0);
		  item = datalist.get(ITEM_PROMPT_SIT);
	        if(value == 0){
	        	item.put("value", mContext.getString(R.string.settings_off)); 
	        }else{ 
    			item.put("value", prompt_sit[value]);
        	}
	      
		  
		  value = (byte) settings.getInt("meadInterval",0);
		  item =  datalist.get(ITEM_PROMPT_MEAD);
	        if(value == 0){
	        	item.put("value", mContext.getString(R.string.settings_off));
	        }else{
    			item.put("value",  prompt_mead[value]);
        	}
	       
		   
		    
        	

        	PackageManager pm = mContext.getPackageManager();
	         PackageInfo pi;
	         // A failure looking up package info is swallowed, and the version row stays empty.
	         try {
	                 pi = pm.getPackageInfo(mContext.getPackageName(), 0);
	
				Map<String, Object> item5 = datalist.get(ITEM_VERSION);
	        	item5.put("value", pi.versionName);
	        
			
		        } catch (Exception e) {
		    	
		         }
	         adapter.notifyDataSetChanged();
		 }
	 
	 /**
	  * Returns false for every key without calling super.onKeyDown, so the Activity's default key
	  * handling does not run from here.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				return false;
		
			}
	 
	/**
	 * An adapter over datalist that uses two row layouts. Maps found in splitData are drawn with
	 * settings_group and are disabled; all other rows use settings_items.
	 */
	public class sAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> listData; // 数据
		private List<Map<String, Object>> splitData; // group header rows

		public sAdapter(Context context, List<Map<String, Object>> listData,
			List<Map<String, Object>> splitData) {
			this.mInflater = LayoutInflater.from(context);
			this.listData = listData;
			this.splitData = splitData;
		}

		@Override
		public int getCount() { 
			return listData.size();
		}

		@Override
		public Object getItem(int position) { 
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}
		@Override
		public boolean isEnabled(int position) { 
			// contains compares maps with equals, that is by content, so a data row identical to a
			// header map would also be treated as a header.
			if (splitData.contains(listData.get(position))) { 
				return false;
			} else { 
				return super.isEnabled(position);
			}
		}

		/**
		 * Inflates a new view on every call and never reuses convertView, so no state carries over
		 * from one row to another.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null; 

			if (splitData.contains(listData.get(position))) {
				view = this.mInflater.inflate(R.layout.settings_group, null,
					false);
			} else {
				view = this.mInflater.inflate(R.layout.settings_items, null,
					false);
			}

			TextView title = (TextView) view.findViewById(R.id.itemTitle);
			String st = listData.get(position).get("itemTitle").toString();
			title.setText(st);

			TextView value = (TextView) view.findViewById(R.id.value);
			st = listData.get(position).get("value").toString();
			value.setText(st);

			TextView unit = (TextView) view.findViewById(R.id.unit);
			st = listData.get(position).get("unit").toString();
			unit.setText(st);
		
			ImageView img = (ImageView) view.findViewById(R.id.imagehead);
			// imagehead must be an Integer drawable id; a missing key gives null, which fails on
			// unboxing in setImageResource.
			Integer iid = (Integer) listData.get(position).get("imagehead");
			img.setImageResource(iid);

			return view;

		}
	}


	
}
