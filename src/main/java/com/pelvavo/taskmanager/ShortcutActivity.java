/*
 * Runs a one-shot memory cleanup when started from the home-screen shortcut. onCreate measures RAM
 * use, kills running processes through Util.killRunningProcess, measures again and places an
 * animated overlay over the tapped icon. onResume then starts two worker threads that post to the
 * shared static handler: one reveals the overlay and counts the percentage down, the other, after
 * 1900 ms, hides it, shows a summary toast and finishes. onCreate must run first, because it
 * builds that handler and sets the step count and interval the counter thread reads.
 */
package com.pelvavo.taskmanager;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.android.utils.XMLog;
import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.MemoryStatus;
import com.pelvavo.util.PackagesInfo;
import com.pelvavo.util.Util;

public class ShortcutActivity extends UMActivity {
	public TextView memoryRateTxt;
	public ImageView circle;
	/**
	 * Static, and assigned in onCreate on each launch.
	 */
	static ActivityManager am = null;
	private PackagesInfo packageinfo = null;
	/**
	 * Used-memory percentage before the kill; each countdown message shows it and then lowers it
	 * by one, so after onCreate it holds the value next to be shown.
	 */
	public int memoryRate = 80;
	public int memoryRateAfterKill = 50;
	/**
	 * Countdown steps and the delay between them in ms; both stay 0 when the kill lowered the rate
	 * by nothing.
	 */
	public int steps= 0;
	public int timeInterval= 0;
	public int stepChange = 0;
	NotificationManager notificationManager;
	public ImageView shortcut_bg;
	public static final int MSG_FINISH = 0;
	public static final int MSG_SETVISIBLE = 1;
	public static final int MSG_CHANGE_MEMORYTEXT = 2;
	
	public static Handler handler = new Handler();
	Animation myAnimation;
	RelativeLayout shortcutlayer;
	int killNum;
	/**
	 * Available memory gained by the kill, shown with an MB suffix; only a value above 0 selects
	 * the detailed toast.
	 */
	int CleanMemory;
    Rect rect;
    Float wRate,hRate;
    int widgetWidth=62;
    
    int minus = 5; //数值较真实值略小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Transparent);

		setContentView(R.layout.shortcut);
		XMLog.v("shortcut start");
		 circle = (ImageView)findViewById(R.id.circle);
		 memoryRateTxt = (TextView)findViewById(R.id.txt_memoryrate);
		 shortcutlayer = (RelativeLayout)findViewById(R.id.shortcutlay); 
		 shortcut_bg = (ImageView)findViewById(R.id.shortcut_bg);
		 // Must follow the findViewById calls, since it sets shortcutlayer's layout params.
		 setLayout();
		//获得一个动画实例
         circle.setAnimation(loadAnimation(this, R.anim.shortcut));
         shortcut_bg.setAnimation(loadAnimation(this, R.anim.shortcut_bg_anim));
         memoryRateTxt.setAnimation(loadAnimation(this, R.anim.shortcut_txt_anim));	    
		 am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		 packageinfo = new PackagesInfo(this);
		 CommonSettings.setContext(this);
		 notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationManager.cancelAll();
		//正常情况下 杀死进程前的内存数据
		 int availablesizeRam = MemoryStatus.getAvailMemoryInt(this);
   	     int totalRam = MemoryStatus.getTotalMemoryInt(this);
   	     
   	     // Example: 300 available of 1000 total gives 300/1000*100 = 30, so 100 - 30 - 5 = 65; the
   	     // float cast keeps the division from truncating to 0.
   	     memoryRate = ( 100- (int)((float) availablesizeRam / totalRam * 100f) - minus );
   	     XMLog.v("memoryRate:"+memoryRate);
   	     XMLog.v("totalRam:"+totalRam);
   	     memoryRateTxt.setText(memoryRate+"%");
   	     
   	     //进程杀死事件
   	     killNum = Util.killRunningProcess(this, am, packageinfo);
   	     //杀死进程后的内存数据
   	     int availablesizeRamAfterKill = MemoryStatus.getAvailMemoryInt(this);
   	     memoryRateAfterKill = ( 100- (int)((float) availablesizeRamAfterKill / totalRam * 100f ) - minus );
   	     CleanMemory = availablesizeRamAfterKill - availablesizeRam;
	     int cleanRate = memoryRate - memoryRateAfterKill;

	     // Example: rates 65 before and 55 after give cleanRate 10, steps 11 and timeInterval
	     // 1500/11 = 136 ms.
	     if(cleanRate > 0)
	     {
	    	 steps = cleanRate + 1;
	    	 timeInterval = 1500 / steps;
	     }
	     XMLog.v("memoryRateAfterKill:"+memoryRateAfterKill);
	     XMLog.v("stepChange:"+stepChange);

	     
	     // Replaces the static handler, so the threads started in onResume post here; created on
	     // the main thread, it may touch the views.
	     handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what) {
					case MSG_SETVISIBLE:
						shortcutlayer.setVisibility(View.VISIBLE);
						memoryRateTxt.setVisibility(View.VISIBLE);
						break;
					case MSG_FINISH:
						shortcutlayer.setVisibility(View.INVISIBLE);
						memoryRateTxt.setVisibility(View.INVISIBLE);
						
						if(CleanMemory > 0){
							Toast.makeText(ShortcutActivity.this,getResources().getString(R.string.toast_killtask)+killNum+
									getResources().getString(R.string.toast_unit)+getResources().getString(R.string.toast_releaseMemory)+CleanMemory+"MB"+
									getResources().getString(R.string.memory_usage)+memoryRateAfterKill+"%", Toast.LENGTH_LONG).show();
						}else
						{
							Toast.makeText(ShortcutActivity.this, getResources().getString(R.string.toast_noneedkill), Toast.LENGTH_LONG).show();
						}
						
						// Blocks the main thread 200 ms after the toast is queued and before the
						// activity closes.
						try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						finish();
						break;
					case MSG_CHANGE_MEMORYTEXT:
						// Post-decrement shows the current value, then lowers it for the next
						// message.
						memoryRateTxt.setText(memoryRate--+"%");
						break;
					}
				}
			};
			
			
	}
	    /**
	     * Each call overwrites myAnimation, so it only holds the last animation loaded.
	     */
	    public Animation loadAnimation (Context context, int id){
	    	myAnimation = AnimationUtils.loadAnimation(context, id);
	        return myAnimation;
	    }
	    
	    public void setLayout(){
	    	topBarRect = new Rect();
	    	
	    	try {
	    	    Intent intent=getIntent();
	    	    // Screen rectangle of the launcher icon that started this activity, or null when
	    	    // none was supplied.
	    	    rect=intent.getSourceBounds();
	    	    if(rect==null)return;
	    	    shortcutlayer.getWindowVisibleDisplayFrame(topBarRect);
	    	    // wRate and hRate scale from the visible window frame to full display pixels.
	    	    wRate=((float)getResources().getDisplayMetrics().widthPixels)/topBarRect.width();
	    	    hRate= ((float)getResources().getDisplayMetrics().heightPixels)/topBarRect.height();
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
	    
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widgetWidth, widgetWidth);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 

	    Rect mFrame = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(mFrame);
	    int statusBarHeight = mFrame.top;//状态栏的高度
	    XMLog.v("topHeight:" + statusBarHeight);
	    
	    int tempTop = 0;
	    // Only medium density uses an upward offset of 45 px; every other density uses 38.
	    switch(dm.densityDpi)
	    {
	    case DisplayMetrics.DENSITY_LOW:		    	
	    	tempTop = (int) ( ( rect.top + ( (rect.bottom - rect.top) / 2) ) * hRate) -  widgetWidth / 2 -38 ;
	    	break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	tempTop = (int) ( ( rect.top + ( (rect.bottom - rect.top) / 2) ) * hRate) -  widgetWidth / 2 -45 ;
	    	break;
	    case DisplayMetrics.DENSITY_HIGH:
	    	tempTop = (int) ( ( rect.top + ( (rect.bottom - rect.top) / 2) ) * hRate) -  widgetWidth / 2 -38 ;
	    	break;
	    default:
	    	tempTop = (int) ( ( rect.top + ( (rect.bottom - rect.top) / 2) ) * hRate) -  widgetWidth / 2 -38 ;
	    	break;
	    	
	    
	    }
	    
	    // Example: icon top 100, bottom 200, hRate 1 gives 150 - 31 - 38 = 81; left 0, right 100,
	    // wRate 1 gives leftMargin 50 - 31 = 19, centring the 62 px layer on the icon.
	    params.topMargin = tempTop;
	    params.leftMargin = (int) ( ( rect.left + ( (rect.right - rect.left) / 2) ) * wRate) -  widgetWidth / 2;
	    
	    XMLog.v("topMargin:" + params.topMargin);
	    XMLog.v("leftMargin:" + params.leftMargin);

	    
	    shortcutlayer.setLayoutParams(params);

	} 
	    
		@Override
		protected void onResume() {
		        	 // Counter thread: waits 200 ms, shows the overlay, then sends steps + 1 text
		        	 // updates. With steps 11 that is 12 messages about 136 ms apart, ending near
		        	 // 1.83 s, before the 1.9 s finish; with steps 0 it sends one message at once.
		        	 Thread t = new Thread(new Runnable()
					{
						public void run() {
							try {
								Thread.sleep(200);
								Message msg = new Message();
								msg.what = MSG_SETVISIBLE;
								handler.sendMessage(msg);
								while(steps--> - 1){
									Thread.sleep(timeInterval);
									Message msg1 = new Message();
									msg1.what = MSG_CHANGE_MEMORYTEXT;
									handler.sendMessage(msg1);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});  

					
					t.start();
					
							// Finish timer runs apart from the counter; its 1900 ms bounds how
							// long the overlay stays.
							Thread t1 = new Thread(new Runnable()
							{
								public void run() {
									try {
										Thread.sleep(1900);
										Message msg = new Message();
										msg.what = MSG_FINISH;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});  

							t1.start();
							super.onResume();
		}


		@Override
		protected void onPause() {
			super.onPause();
		}


		@Override
		protected void onDestroy() {
			// Only asks the VM for a collection; it may be ignored.
			System.gc();
			super.onDestroy();
		}


		/**
		 * Filled with the visible window frame in setLayout.
		 */
		private Rect topBarRect = null;
		   
}
