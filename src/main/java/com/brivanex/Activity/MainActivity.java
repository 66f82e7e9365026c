/*
 * Hosts five tab screens as child activities embedded in one body container, and adds background
 * network tasks that keep shared preferences current. Each tab click clears every tab's highlight,
 * marks the chosen tab and swaps its child activity's window into View_body through showView. A
 * "broadClick" broadcast can switch tabs by simulating a click. onCreate starts three tasks: ad
 * settings written to preferences, login alias registration, and an update check limited to once
 * per three days. onResume refreshes the unread-message badge. Preferences (through
 * OperatePreference) are the state shared with other screens, for example "htmlurl1", which
 * PageBrowserNew reads.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.topic.TopicIndex;
import com.valnelor.yongpin.YongPinIndex;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActivityGroup 
{
	/**
	 * View_body holds the decor view of the current tab's child activity; View_menuN is tab N,
	 * which showView handles as index N-1.
	 */
	LinearLayout View_body,View_menu1,View_menu2,View_menu3,View_menu4,View_menu5;
	TextView tvTabbar1,tvTabbar2,tvTabbar3,tvTabbar4,tvTabbar5;
	BroadcastReceiver bqReceiver;
	TextView txtMessageNum;
	RelativeLayout viewMessageNum;
	/**
	 * Written in getMessageNumTask.onPreExecute on the UI thread and read in its doInBackground; 0
	 * means no logged-in user, so no request is sent.
	 */
	int iUserID=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Type 1 selects the third tab and Type 2 the second; any other value, including a missing
		// extra that defaults to 0, is ignored. performClick runs the tab's own listener, so the
		// highlight and the tab 2 preference reset happen as with a real tap.
		bqReceiver=new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int iType=intent.getIntExtra("Type", 0);
				switch (iType) 
				{
				case 1:
					View_menu3.performClick();
					break;
				case 2:
					View_menu2.performClick();
					break;
				}
			}
		};
		IntentFilter counterActionFilter = new IntentFilter("broadClick");
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(bqReceiver, counterActionFilter); 
		
		//启动广告分配任务
		getAdFenPeiTask adTask=new getAdFenPeiTask();
		// onPostExecute of these tasks runs later on the UI thread, after onCreate returns, so any
		// dialog or view they touch already exists.
		adTask.execute(0);
		
		//启动向服务器设置别名的task
		setIsLogTask logTask=new setIsLogTask();
		logTask.execute(0);
		
		//启动获取更新的task
		taskGetUpdate updateTask=new taskGetUpdate();
		updateTask.execute(0);
		
		setContentView(R.layout.activity_main);
		
		//设置永品列表默认分类
		OperatePreference.EditIntPreference("yongpin_tagid", 1);
		//设置推送消息数
		txtMessageNum=(TextView)findViewById(R.id.txtMessageNum);
		// The badge views are looked up here; getMessageNumTask.onPostExecute writes to them.
		viewMessageNum=(RelativeLayout)findViewById(R.id.viewMessageNum);
		
		
		
		View_body=(LinearLayout) findViewById(R.id.body);
		View_menu1=(LinearLayout)findViewById(R.id.menu_item1);
		View_menu2=(LinearLayout)findViewById(R.id.menu_item2);
		View_menu3=(LinearLayout)findViewById(R.id.menu_item3);
		View_menu4=(LinearLayout)findViewById(R.id.menu_item4);
		View_menu5=(LinearLayout)findViewById(R.id.menu_item5);
		
		tvTabbar1=(TextView)findViewById(R.id.tvTabbar1);
		tvTabbar2=(TextView)findViewById(R.id.tvTabbar2);
		tvTabbar3=(TextView)findViewById(R.id.tvTabbar3);
		tvTabbar4=(TextView)findViewById(R.id.tvTabbar4);
		tvTabbar5=(TextView)findViewById(R.id.tvTabbar5);
		
		// Start with every tab cleared, then select the first tab and show its screen.
		setNoPressedbg();

		View_menu1.setBackgroundResource(R.drawable.bg_tabbar_selected);
		tvTabbar1.setVisibility(View.GONE);
		showView(0);
		
		
		// Each listener keeps this order: setNoPressedbg makes every label visible, so hiding the
		// chosen label must come after it, or the label would reappear.
		View_menu1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNoPressedbg();
				
				View_menu1.setBackgroundResource(R.drawable.bg_tabbar_selected);
				tvTabbar1.setVisibility(View.GONE);
				showView(0);
			}
		});
		View_menu2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNoPressedbg();
				
				View_menu2.setBackgroundResource(R.drawable.bg_tabbar_selected);
				tvTabbar2.setVisibility(View.GONE);
				showView(1);
				// Opening the second tab also resets the "qingdan" preference to 0 every time.
				OperatePreference.EditIntPreference("qingdan", 0);
			}
		});
		View_menu3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNoPressedbg();
				
				View_menu3.setBackgroundResource(R.drawable.bg_tabbar_selected);
				tvTabbar3.setVisibility(View.GONE);
				showView(2);
			}
		});
		View_menu4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNoPressedbg();
				
				View_menu4.setBackgroundResource(R.drawable.bg_tabbar_selected);
				tvTabbar4.setVisibility(View.GONE);
				showView(3);
			}
		});
		View_menu5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNoPressedbg();
				
				View_menu5.setBackgroundResource(R.drawable.bg_tabbar_selected);
				tvTabbar5.setVisibility(View.GONE);
				showView(4);
			}
		});
		
		//处理指定的url
		String fromIndexUrl=OperatePreference.getStringPreference("indexurl", "");
		// A URL left under "indexurl" is used once: the key is cleared first so a later onCreate
		// will not reopen it. userid is appended with "&" when a query already exists, otherwise
		// with "?"; for example "a.html?x=1" with userid 7 becomes "a.html?x=1&userid=7", and
		// "a.html" becomes "a.html?userid=7". The result goes to PageBrowserNew through
		// "htmlurl1".
		if(!"".equals(fromIndexUrl))
		{
            Log.e("Tag",fromIndexUrl);
			OperatePreference.EditStringPreference("indexurl", "");
			int userid=OperatePreference.getIntPreference("userid", 0);
			if(fromIndexUrl.contains("?"))
			{
				fromIndexUrl+="&userid="+userid;
			}
			else
			{
				fromIndexUrl+="?userid="+userid;
			}
			OperatePreference.EditStringPreference("htmlurl1", fromIndexUrl);
			Intent intent2=new Intent(MainActivity.this,PageBrowserNew.class);
			startActivity(intent2);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Puts all five tabs in the unselected state and shows all five labels; callers then mark one
	 * tab as selected.
	 */
	private void setNoPressedbg()
	{
		View_menu1.setBackgroundResource(R.drawable.tabmenu_bg_notselected);
		View_menu2.setBackgroundResource(R.drawable.tabmenu_bg_notselected);
		View_menu3.setBackgroundResource(R.drawable.tabmenu_bg_notselected);
		View_menu4.setBackgroundResource(R.drawable.tabmenu_bg_notselected);
		View_menu5.setBackgroundResource(R.drawable.tabmenu_bg_notselected);
		tvTabbar1.setVisibility(View.VISIBLE);
		tvTabbar2.setVisibility(View.VISIBLE);
		tvTabbar3.setVisibility(View.VISIBLE);
		tvTabbar4.setVisibility(View.VISIBLE);
		tvTabbar5.setVisibility(View.VISIBLE);
	
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(bqReceiver);
		//清除缓存
		File file = this.getCacheDir();  
        // Removes the direct children of the cache directory and then the directory; File.delete
        // removes a directory only when it is empty. It also drops the WebView database files.
        if (file != null && file.exists() && file.isDirectory()) 
        {  
            for (File item : file.listFiles())
            {  
                item.delete();  
            }  
            file.delete();  
        }
        this.deleteDatabase("webview.db");  
        this.deleteDatabase("webviewCache.db");  
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		//判断是否有新的消息
		getMessageNumTask task=new getMessageNumTask();
		// Runs on every return to the foreground, including the first start, so the badge follows
		// messages read in other screens.
		task.execute(0);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bReturn=false;
		// The back key is always consumed here, so the default finish never runs. Only the confirm
		// button ends the app, by stopping the whole process; cancelling leaves everything as it
		// was.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("确定退出？")
			.setMessage("确定退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//取消 不作操作
				}
			})
			.show();
			bReturn=true;
		}
		else
		{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	@SuppressWarnings("deprecation")
	private void showView(int flag)
	{
		// Each case empties the body, starts or resumes the child activity under a fixed id, and
		// adds its window's decor view at full size. Each tab keeps its own id, so switching back
		// reuses that child. A flag outside 0–4 changes nothing.
		switch (flag)
		{
			case 0:
			{
				View_body.removeAllViews();
				Intent intent4=new Intent(this, ZhiShi.class);
				Window w4=getLocalActivityManager().startActivity("zhishi", intent4);
				View vZhiShi = w4.getDecorView();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT
				);
				vZhiShi.setLayoutParams(layoutParams);
				View_body.addView(vZhiShi);
				break;
			}
			case 1:
			{
				View_body.removeAllViews();
				Intent intent=new Intent(this, YongPinIndex.class);
				Window w=getLocalActivityManager().startActivity("yongpin", intent);
				View vYongpin = w.getDecorView();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT
				);
				vYongpin.setLayoutParams(layoutParams);
				View_body.addView(vYongpin);
				break;
			}
			case 2:
			{
				View_body.removeAllViews();
				Intent intent2=new Intent(this, TopicIndex.class);
				Window w2=getLocalActivityManager().startActivity("topic", intent2);
				View vTopic = w2.getDecorView();
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT
				);
				vTopic.setLayoutParams(layoutParams);
				View_body.addView(vTopic);
				break;
			}
			case 3:
			{
				View_body.removeAllViews();
				Intent intent3=new Intent(this, YFTools.class);
				Window w3=getLocalActivityManager().startActivity("yftools", intent3);
				View vTools = w3.getDecorView();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT
				);
				vTools.setLayoutParams(layoutParams);
				View_body.addView(vTools);
				break;
			}
		case 4:
		{
			View_body.removeAllViews();
			Intent intent4=new Intent(this, UserIndex2.class);
			Window w4=getLocalActivityManager().startActivity("userindex", intent4);
			View vUser = w4.getDecorView();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT
			);
			vUser.setLayoutParams(layoutParams);
			View_body.addView(vUser);
			break;
		}
		}
	}
	
	//日期比较
	@SuppressLint("SimpleDateFormat")
	public static Boolean DateCompare(String s1,String s2)throws Exception
    {
         // Both strings must match this pattern or parse throws. Whole days are truncated toward
         // zero and the sign is dropped, so argument order does not matter. For example, 3 days 23
         // hours apart gives days = 3 and false; 4 days apart gives true.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date d1 = sdf.parse(s1);//将字符型转Date类型 
         Date d2 = sdf.parse(s2);
         //毫秒ms
         long diff = d1.getTime() - d2.getTime();
         long days = diff / (1000 * 60 * 60 * 24);
         if(Math.abs(days)>3)
         {
        	 return true;
         }
         else
         {
        	 return false;
         }
    }
	/*----------------------------广告分配相关---------------*/
	//获取广告分配策略
	class getAdFenPeiTask extends AsyncTask<Integer, Integer, Integer>		
	{
		/**
		 * Filled in doInBackground and read in onPostExecute only when result is 1.
		 */
		String[] configs;
		//本方法是后台运行的地方，本方法内部不允许直接更改UI界面
		@Override
		protected Integer doInBackground(Integer... params)
		{
			String urlPath="http://www.parenting-site.example/mob/config/ad_config.html";
			try 
			{
				String str=CUtility.sendGetRequestAndGet(urlPath);  
				// The response is split on the literal "|" character; each field is cleaned later.
				configs=str.split("\\|");
				
			}
			catch (Exception e)
			{
				// A failed request or an empty result both land here, and onPostExecute then
				// writes the defaults.
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if(result==1)
			{
				// Each field is stripped to its digits before parsing. For example, " 25\r\n"
				// becomes 25. Fewer than four fields, or a field with no digits, counts as an error.
				try
				{
					OperatePreference.EditIntPreference("ad_tanchu_news", Integer.parseInt(configs[0].replaceAll("\\D+","").replaceAll("\r", "").replaceAll("\n", "").trim()));
					OperatePreference.EditIntPreference("ad_tanchu_news_baifenbi", Integer.parseInt(configs[1].replaceAll("\\D+","").replaceAll("\r", "").replaceAll("\n", "").trim()));
					OperatePreference.EditIntPreference("ad_tanchu_topic", Integer.parseInt(configs[2].replaceAll("\\D+","").replaceAll("\r", "").replaceAll("\n", "").trim()));
					OperatePreference.EditIntPreference("ad_tanchu_topic_baifenbi", Integer.parseInt(configs[3].replaceAll("\\D+","").replaceAll("\r", "").replaceAll("\n", "").trim()));
				}
				catch (Exception e)
				{
					result=0;
				}
			}
			// Covers both a failed fetch and a parse failure, so all four ad keys always end up
			// set: 1 for each on/off key and 10 for each percentage key.
			if(result!=1)
			{
				//出错的时候默认弹出
				OperatePreference.EditIntPreference("ad_tanchu_news", 1);
				OperatePreference.EditIntPreference("ad_tanchu_news_baifenbi", 10);
				OperatePreference.EditIntPreference("ad_tanchu_topic", 1);
				OperatePreference.EditIntPreference("ad_tanchu_topic_baifenbi", 10);
			}
		}
		
		//该方法运行在UI线程中,可以对UI控件进行设置  
		@Override  
		protected void onPreExecute()
		{  
			super.onPreExecute();  
		}  
	}

	/*---------------设置用户登录状态-------------------*/
	class setIsLogTask extends AsyncTask<Integer, Integer, Integer>		
	{
		//本方法是后台运行的地方，本方法内部不允许直接更改UI界面
		@Override
		protected Integer doInBackground(Integer... params)
		{
			//先判断是否是登陆状态
			int loginstate=OperatePreference.getIntPreference("loginstate",0);
			// Runs only for a logged-in user. The result is 0 on every path, and onPostExecute
			// ignores it.
			try {
				if(loginstate==1)
				{
					//如果是登陆状态的话则需要向服务器发送该用户是登陆状态的请求
					int iuserid=OperatePreference.getIntPreference("userid",0);
					// The server is told first, then the JPush alias is set to the user id as a
					// string, so push messages can reach this user.
					CUtility.sendGetRequestAndGet("http://www.parenting-site.example/mob/topic.aspx?type=1005&userid="+iuserid+"&IsAndroidSetAlias=1");
					//同时设置极光推送的别名
					JPushInterface.setAlias(MainActivity.this, String.valueOf(iuserid), null);
				}

			}
			catch (Exception e)
			{
				return 0;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
		}
		
		//该方法运行在UI线程中,可以对UI控件进行设置  
		@Override  
		protected void onPreExecute()
		{  
			super.onPreExecute();  
		}  
	}
	
	/*-----------------------查询消息数量---------------------------*/
	class getMessageNumTask extends AsyncTask<Integer, Integer, Integer>		
	{
		//本方法是后台运行的地方，本方法内部不允许直接更改UI界面
		@Override
		protected Integer doInBackground(Integer... params)
		{
			// With no logged-in user, 0 is returned without a request, which hides the badge.
			if(iUserID==0)
			{
				return 0;
			}
			else
			{
				String urlPath="http://www.parenting-site.example/mob/json/user/NewgetMessage.aspx?type=8&userid="+iUserID;
				try 
				{
					// Quotes are stripped before parsing, so a body of "5" with quotes gives 5; a
					// non-numeric body gives 0.
					String sReturn=CUtility.sendGetRequestAndGet(urlPath).replace("\"", "");
					return Integer.parseInt(sReturn);
				}
				catch (Exception e)
				{
					return 0;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			int iID=result;
			// Only a positive count shows the badge; zero or a failed lookup hides it.
			if(iID>0)
			{
				txtMessageNum.setText(String.valueOf(iID));
				viewMessageNum.setVisibility(View.VISIBLE);
			}
			else
			{
				viewMessageNum.setVisibility(View.GONE);
			}
		}
		
		//该方法运行在UI线程中,可以对UI控件进行设置  
		@Override  
		protected void onPreExecute()
		{  
			super.onPreExecute();
			// AsyncTask runs onPreExecute before doInBackground, so iUserID is set before the
			// background read.
			int loginstate=OperatePreference.getIntPreference("loginstate",0);
			if(loginstate==1)
			{
				iUserID=OperatePreference.getIntPreference("userid",0);
			}
			else
			{
				iUserID=0;
			}
		}  
	}
	
	
	/*----------------------检查更新---------------------*/
	class taskGetUpdate extends AsyncTask<Integer, Integer, Integer>		
	{
		//本方法是后台运行的地方，本方法内部不允许直接更改UI界面
		@Override
		protected Integer doInBackground(Integer... params)
		{
			//首先判断与上次检查更新是否超过3天
			String sUpdateTime=OperatePreference.getStringPreference("updatetime", "");
			int iIsNeedUpdate=0;
			// With no stored time the check always runs. Otherwise it runs only when more than
			// three days have passed, as decided by DateCompare. A parse failure leaves
			// iIsNeedUpdate at 0 and skips the check.
			if(sUpdateTime!="")
			{
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
				Date curDate = new Date(System.currentTimeMillis());//获 取当前时间       
				String currentTime = formatter.format(curDate); 
				
				try 
				{
					if(MainActivity.DateCompare(currentTime,sUpdateTime))
					{
						iIsNeedUpdate=1;
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				iIsNeedUpdate=1;
			}
			if(iIsNeedUpdate==1)
			{
				String urlPath="http://www.parenting-site.example/mob/json/getUpdateInfo.aspx?type=1";
				try 
				{
					String sReturn=CUtility.sendGetRequestAndGet(urlPath);
					// The server body is read as a version code; the update is offered only when
					// it is strictly greater than the installed versionCode. Any failure returns 0
					// and shows nothing.
					int iVersionCode=Integer.parseInt(sReturn);
					
					//当前版本
					int iNowVerSionCode=(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
					if(iNowVerSionCode<iVersionCode)
					{
						return 1;
					}
					else
					{
						return 0;
					}
				}
				catch (Exception e)
				{
					return 0;
				}
			}
			else
			{
				return 0;	
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if(result==1)
			{
				// Both buttons save the current time to "updatetime", which holds off the next
				// check for more than three days. Dismissing the dialog without pressing a button
				// saves nothing, so the next launch checks again.
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("更新提示")
				.setMessage("发现新版本，需要更新吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
						Date curDate = new Date(System.currentTimeMillis());//获 取当前时间       
						String currentTime = formatter.format(curDate); 
						OperatePreference.EditStringPreference("updatetime", currentTime);
						
						Uri uri = Uri.parse("http://3g.parenting-site.example");  
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
						Date curDate = new Date(System.currentTimeMillis());//获 取当前时间       
						String currentTime = formatter.format(curDate); 
						//取消 记录本次提示时间
						OperatePreference.EditStringPreference("updatetime", currentTime);
					}
				})
				.show();	
			}
		}
		
		//该方法运行在UI线程中,可以对UI控件进行设置  
		@Override  
		protected void onPreExecute()
		{  
			super.onPreExecute();  
		}  
	}
}
