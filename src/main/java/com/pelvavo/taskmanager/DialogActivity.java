/*
 * Shows a full-screen, untitled confirmation dialog whose title and text come from the "title" and
 * "content" intent extras. The "doWhat" extra, defaulting to 0, selects what the confirm button
 * does. The options are: download MainActivity.url or every MainActivity.downloadUrl entry through
 * DownloadService, open the market page, open wireless settings, run a system uninstall of the
 * "dir" path, open SettingsActivity, call AppConnect's downloadAd, or relaunch MainActivity.
 * Cancel only closes the dialog.
 */
package com.pelvavo.taskmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.android.utils.XMLog;
import com.upaopao.service.DownloadService;
import com.waps.AppConnect;
import com.pelvavo.util.RootManager;
import com.pelvavo.util.StatUtils;

public class DialogActivity extends UMActivity{
	
	private int doWhat;

	private Context context=null;
	private int downloadIndex = 1;
	protected void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);

		// doWhat is read before getViewListener because that method uses it both to hide the
		// cancel button and to choose the action.
		doWhat = this.getIntent().getIntExtra("doWhat", 0);
		getViewListener();
		String dialogTitle = this.getIntent().getStringExtra("title");
		String dialogcontent = this.getIntent().getStringExtra("content");
		setTitleContent(dialogTitle, dialogcontent);
	}

	/**
	 * Sets the dialog's title and content text.
	 */
	private void setTitleContent(String dialogTitle, String dialogcontent) {
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		title.setText(dialogTitle);
		content.setText(dialogcontent);
	}

	/**
	 * Sets up the button click handlers.
	 */
	private void getViewListener() {
		Button sureButton = (Button) findViewById(R.id.sure_button);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		
		XMLog.v("dialog daWhat:"+doWhat);
		
		// For cases 2 and 3 only the confirm button shows, set to width 150 with no right margin
		// so it stands alone.
		if (doWhat == 2 || doWhat == 3) {
			cancelButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams buttonlp = (LinearLayout.LayoutParams)sureButton.getLayoutParams();
			buttonlp.width = 150;
			buttonlp.rightMargin = 0;
			sureButton.setLayoutParams(buttonlp);
		}
			
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish is called first for every case. The activity is not torn down until this
				// handler returns, so the later startActivity and startService calls still run
				// from it.
				DialogActivity.this.finish();
				switch (doWhat) {
				// Case 0 queues the single URL in MainActivity.url as an apk download and records
				// a download stat.
				case 0:
					
					Bundle bundle = new Bundle();
					bundle.putString("url", MainActivity.url);
					bundle.putString("fileSuffix", "apk");
					bundle.putString("title", "");
					Intent downloadIntent=new Intent(DialogActivity.this,
							DownloadService.class);
					downloadIntent.putExtras(bundle);
					startService(downloadIntent);
					StatUtils.toolsItemdownload(context);
					break;
				case 2:
					DialogActivity.this.finish();
					try{
					 String searchString = getPackageName();
					 // Builds a market details link for this app's own package. If no activity
					 // handles it, the catch shows the no-market toast.
					 Uri uri = Uri.parse("market://details?id=" + searchString); 
					 Intent it = new Intent(Intent.ACTION_VIEW, uri);
					 DialogActivity.this.startActivity(it);
					 Toast.makeText(DialogActivity.this,
								getResources().getString(R.string.toast_txt),
								Toast.LENGTH_LONG).show();
					}catch (Exception e) {
						Toast.makeText(DialogActivity.this,
								getResources().getString(R.string.toast_nomarket),
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					
					break;
				case 3:
					DialogActivity.this.finish();
					break;
				case 4:
					startNet();
					DialogActivity.this.finish();
					break;
				
				case 5:
					// Case 5 reads a path from the "dir" extra and passes it to
					// RootManager.systemUninstall.
					String dir = getIntent().getStringExtra("dir");
					RootManager.systemUninstall(dir);
					
					
					DialogActivity.this.finish();
					break;
					
				case 6:
					DialogActivity.this.startActivity(new Intent(DialogActivity.this,SettingsActivity.class));
					DialogActivity.this.finish();
					break;
					
				// Case 7 does not call finish again; the finish at the top of the handler still
				// closes the dialog.
				case 7:
					AppConnect.getInstance(DialogActivity.this).downloadAd(MainActivity.url);
					
				
					
					break;
					
				case 8:
					// Case 8 sets the shared selection flag, then starts MainActivity in a new
					// task.
					Intent intent1 = new Intent(DialogActivity.this,MainActivity.class);
					MainActivity.isNeedSelectFlow = true;
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					DialogActivity.this.startActivity(intent1);
					break;
				case 9:
					

					// Case 9 starts one DownloadService request and one stat call per URL. It
					// reuses the downloadIntent variable declared in case 0, which is in scope
					// across the whole switch block.
					for (int i = 0; i < MainActivity.downloadUrl.size(); i++) {
						Bundle bundle3 = new Bundle();
						bundle3.putString("url", MainActivity.downloadUrl.get(i));
						bundle3.putString("fileSuffix", "apk");
						bundle3.putString("title", "");
						downloadIntent=new Intent(DialogActivity.this,
								DownloadService.class);
						downloadIntent.putExtras(bundle3);
						startService(downloadIntent);
						StatUtils.toolsItemdownload(context);
					}
					
					break;
				default:
					break;
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogActivity.this.finish();
			}
		});
	}
	//wifi
	private void startNet(){
		// Opens the system wireless settings screen by naming its component explicitly.
		Intent intent = new Intent(Intent.ACTION_MAIN);  
		ComponentName componentName = new ComponentName
			("com.android.settings", "com.android.settings.WirelessSettings");  
		intent.setComponent(componentName);   
		context.startActivity(intent);  
	}
}
