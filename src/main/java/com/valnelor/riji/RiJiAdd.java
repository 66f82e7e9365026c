/*
 * Runs a screen for writing a new record or editing an existing one, where the form is a local
 * HTML page in a WebView and Java and the page talk both ways: the page calls the JSInterface
 * methods exposed as "BGM", and Java answers by loading "javascript:" URLs. Camera or gallery
 * photos are shrunk and posted one by one with AsyncHttpClient, and each returned image ID is
 * passed to the page. Submitting copies content, image IDs, first line and date from the page into
 * fields that taskAddRiJi posts, finishing with result 1 on a positive ID. A three-page emoticon
 * pager with a tab strip sits below, fed by a broadcast registered in onResume and unregistered in
 * onPause.
 */
package com.valnelor.riji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valnelor.getphoto.GetPicActivity;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.CPublic.CUtility;
import com.brivanex.adapter.AdapterBiaoQing;
import com.brivanex.config.Config;
import com.brivanex.config.FileUtils;
import com.brivanex.config.OperatePreference;
import com.brivanex.widget.SyncHorizontalScrollView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Methods called here without a definition, such as setBarTitle, setWebViewSetting, openLink,
 * showProgress and closeProgress, come from BaseActivity or its ancestors.
 */
public class RiJiAdd extends BaseActivity
{
	//固定变量
	private static String requestURL="http://www.diary-app.example/HttpHandler/UploadPic_jilu.aspx";//服务端地址
	private AdapterBiaoQing adapterBiaoQing;
	//自定义变量
	ArrayList<String> listfile=new ArrayList<String>();
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so emoticons are
	 * received only while this screen is in front.
	 */
	BroadcastReceiver bqReceiver;//广播
	
	WebView myWebView; //加载html
	/**
	 * Base page URL handed to openLink whenever the page tries to navigate.
	 */
	String sUrl="";
	int iUserID=0;
	int iIsAddToTopic=0;
	int iIsBQShowed=0;
	/**
	 * Read from the "type" extra with default 2; 1 calls setPaiZhao once the page loads, 3 loads
	 * record iRijiID and switches submission to the edit URL with a RijiID field.
	 */
	int iType=2;            //1 拍照  3、修改  
	int iRijiID=0;
	/**
	 * These values are filled from preferences, activity results and page callbacks, and are all
	 * posted together by taskAddRiJi.
	 */
	String sPassword="";
	String sFirst="";
	String sDate="";
	String sContent="";
	String sImageIDs="";
	//表情
	public  RelativeLayout rlBiaoQing;
	private SyncHorizontalScrollView mhsv;
	//标题部分
	private RadioGroup tab_content;
	private ViewPager vPager;
	private ImageView cursor;
	private ImageView main_iv_left;
	private ImageView main_iv_right;
	private RelativeLayout rl_scroll;
	private LayoutInflater mInflater;
	/**
	 * One third of the screen width in pixels, used for each tab and the cursor so three tabs span
	 * the screen; a 1080 px screen gives 360.
	 */
	private int cursorWidth;
	/**
	 * Left edge of the last checked tab, used as the start X of the next cursor slide; starts at
	 * 0.
	 */
	private int mCurrentCheckedRadioLeft;
	//表情
	private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	private List<View> listViews=new ArrayList<View>();
	/**
	 * Its length sets how many tab buttons are built, and initTabValue indexes it by page, so it
	 * must cover every page in listViews.
	 */
	private String[] rb_pageStr={"第一页","第二页","第三页"};
	Button btnAddJiLu;
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() 
	{ 
		public void onCheckedChanged( RadioGroup group, int checkedId ) 
		{ 	
			try
			{
				// Tab ids equal their index, set in initTabContent, so checkedId works as child
				// index and pager position alike.
				if(tab_content!=null&&tab_content.getChildCount()>0&&tab_content.getChildAt(checkedId)!=null)
				{
		            // Slides the cursor from the old tab's left edge to the new one's; fill-after
		            // keeps it at the end position.
		            TranslateAnimation animation = new TranslateAnimation( mCurrentCheckedRadioLeft, ((RadioButton) tab_content.getChildAt(checkedId)).getLeft(), 0f, 0f );  
		 
		            animation.setInterpolator( new LinearInterpolator());  
		            /*  线性插值器。 */
		            
		            /** * 
		             * TranslateAnimation (float fromXDelta，float toXDelta，float fromYDelta，float toYDelta) * * fromXDelta：这是动画开始的X坐标 * toXDelta：这是动画结束时X坐标 * fromYDelta：这是动画开始的Y坐标 * ToYDelta：这是动画的Y坐标结束*/   
		            
		            animation.setDuration(100); 
		           /**动画持续时间，在此例中持续100ms*/ 
		            animation.setFillAfter(true); 
		           /**
		            * 如果设置为true，动画转换应用于它的变换，动画结束后动画 
		            * 如果设置为false，那么动画将在应用后立即重置为开始位置     
		            */
		            
		            cursor.startAnimation(animation);
		            // This fires onPageSelected, which clicks the same tab; clicking an already
		            // checked radio button changes nothing, so the two listeners do not loop.
		            vPager.setCurrentItem(checkedId);
		 
		            mCurrentCheckedRadioLeft = ((RadioButton)tab_content.getChildAt(checkedId)).getLeft();  
		            // With tab lefts 0, 360 and 720, tab 2 targets 720 - 720 = 0 and tabs 0 or 1
		            // target 0 - 720 = -720.
		            mhsv.smoothScrollTo(( checkedId > 1 ? ((RadioButton)tab_content.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton)tab_content.getChildAt(2)).getLeft(), 0);
				}
			}
			catch(Exception e)
			{
				// Errors are only printed, leaving the tabs and pager as they were.
				e.printStackTrace();
			}
		} 
	};
	private Uri photoUri;
    private String picPath = null;
	private String createTime="";
	/**
	 * Batch counters, reset before each upload batch and updated by the upload callbacks; onFinish
	 * compares them to decide when the progress message can be hidden.
	 */
	int iAllPic=0;
	int iSuccessNum=0;
	int iFaildNum=0;
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rj_add);
		
		//获取数据
		iType=this.getIntent().getIntExtra("type", 2);
		iRijiID=this.getIntent().getIntExtra("RijiID", 0);//用于修改的
		iUserID = OperatePreference.getIntPreference("userid", 0);
		sPassword = OperatePreference.getStringPreference("password", "");
		
		setBarTitle("添加记录");
		setGoBackButton();
		
		myWebView=(WebView) findViewById(R.id.myWebView);
		
		setWebViewSetting(myWebView);              //设置WebView属性;
		// JavascriptInterface methods run on the WebView's bridge thread, not the UI thread, which
		// is why JSInterface defers view work to AsyncTask or runOnUiThread.
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");   //添加js交互
		sUrl="file:///android_asset/App/RiJi/RiJiAdd.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient()
		{
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true keeps the WebView from loading the link itself; every navigation
            	// goes through openLink.
            	openLink(myWebView, sUrl, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waiting for page finish ensures the page's functions exist before they are
                // called.
                if(iType==1)
                {
                	myWebView.loadUrl("javascript:setPaiZhao();");   //设置拍照
                }
                else if(iType==3)
                {
                	myWebView.loadUrl("javascript:getEditDetails("+iRijiID+");");   //加载要修改的记录
                	// Sharing is hidden when editing an existing record.
                	myWebView.loadUrl("javascript:$('#divShare').hide();");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
		
		// init must run before setListener, which attaches to the views and pager it sets up;
		// onResume also relies on the tabs built here.
		init();
		setListener();
		
		//表情广播接收器，收到表情后，调用js添加表情
		bqReceiver=new BroadcastReceiver() 
		{	
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The short code is escaped before it goes inside setBQ's single-quoted argument.
				String bqValue=intent.getStringExtra("boart_bq_value");//获取表情简码
				//显示在内容
				myWebView.loadUrl("javascript:setBQ('"+jsEscape(bqValue)+"')");
			}
		 };
		 rlBiaoQing=(RelativeLayout) findViewById(R.id.rl_content);
		 btnAddJiLu=(Button) findViewById(R.id.btnAddJiLu);
		 btnAddJiLu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled to block repeat submissions; taskAddRiJi re-enables it only on failure,
				// since success finishes the activity.
				btnAddJiLu.setEnabled(false);
				myWebView.loadUrl("javascript:addJiLu();");
			}
		});
	}
	
	//转义后放入js单引号字符串
	private static String jsEscape(String s)
	{
		// String.valueOf turns null into the text "null" instead of throwing; backslashes are
		// doubled first so the ones added for quotes are not doubled again, turning a'b into a\'b.
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/***
	 * 返回回退事件
	**/
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 1 is the success code of the first-line (request 1) and date (request 2)
		// screens.
		if(resultCode==1)
		{//正确的
			if(requestCode==1)
			{//编辑首个
				// Requires the returned intent to carry a "First" extra; an empty value after
				// trimming is not sent to the page.
				sFirst=data.getStringExtra("First").trim();
				if(!"".equals(sFirst))
				{
					myWebView.loadUrl("javascript:setFirst('1','"+jsEscape(sFirst)+"');");
				}
				
			}
			else if(requestCode==2)
			{
				sDate=data.getStringExtra("Date");
				if(!"".equals(sDate))
				{
					myWebView.loadUrl("javascript:setDate('"+jsEscape(sDate)+"');");
				}
			}
		}
		
		//拍照的回调
		if(requestCode == Config.SELECT_PIC_BY_TAKE_PHOTO)
        {
            if(resultCode == Activity.RESULT_OK)
            {
            	 picPath = FileUtils.getPhotoPath() +"yfyqbb_photo.jpg";
                 iAllPic=1;
                 iSuccessNum=0;
                 iFaildNum=0;
                 List<String> urlList=new ArrayList<String>();
                 urlList.add(picPath);
                 toUploadFile(urlList);
            }
        }
		else if(requestCode == Config.SELECT_PIC_BY_PICK_PHOTO)//选照片
		{
			//处理回调函数 
			if(resultCode == 1)
            {
				// The picker hands its selection back through the shared static list Bimp.drr
				// rather than the intent; it is copied into listfile before uploading.
				if(Bimp.drr.size()>0)
				{
					listfile=new ArrayList<String>();
					for(int i=0;i<Bimp.drr.size();i++) 
					{ 
					   String sPhotoUrl=Bimp.drr.get(i);
					   listfile.add(sPhotoUrl);
					} 
					iAllPic=listfile.size();
	                iSuccessNum=0;
	                iFaildNum=0;
	                myWebView.loadUrl("javascript:sendMsg('正在上传照片');");
					toUploadFile(listfile);
				}
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(bqReceiver);//注销广播 
	}
	
	
	public void goBack()
	{
		// The page decides; JSInterface.goBack then finishes at once for 0 or asks for
		// confirmation for 1.
		myWebView.loadUrl("javascript:goBack();");//js调用判断提醒是否返回
	}
	
	protected void onResume()
	{
		super.onResume();
		int checkId=tab_content.getCheckedRadioButtonId();//获取选中的项目
		// The last tab is detached and appended again, placing it at the end of the group.
		tab_content.removeView(rb_pages.get( rb_pageStr.length-1));
		tab_content.addView(rb_pages.get( rb_pageStr.length-1));
		// Ids equal indexes, so the saved checked id is also the child index to re-check.
		if(tab_content!=null&&tab_content.getChildAt(checkId)!=null)
		{
			((RadioButton) tab_content.getChildAt(checkId) ).setChecked(true);//恢复选中项

		}
		IntentFilter counterActionFilter = new IntentFilter("topicaddbq");//添加完表情广播过滤
		registerReceiver(bqReceiver, counterActionFilter);
	}
	
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bFlag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key finishes at once, without the page's goBack confirmation.
			this.finish();
			bFlag=true;
		}
		else
		{
			bFlag=super.onKeyDown(keyCode, event);
		}
		return bFlag;
	}

	
	 /**
	   * 初始化
	   */
	  private void init() 
	  {
		  mInflater = LayoutInflater.from(this);
	      DisplayMetrics dm = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(dm);
	      cursorWidth = dm.widthPixels/3;
	      mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
	      rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
	      tab_content = (RadioGroup) findViewById(R.id.tab_content);
	      cursor = (ImageView)findViewById(R.id.cursor);
	      
	      main_iv_left=(ImageView) findViewById(R.id.main_iv_left);
	      main_iv_right=(ImageView) findViewById(R.id.main_iv_right);
	      
	      vPager = (ViewPager) findViewById(R.id.vPager);
	      
	      ViewGroup.LayoutParams cursor_Params =cursor.getLayoutParams();
	      cursor_Params.width=cursorWidth;
	      
	      cursor.setLayoutParams(cursor_Params);
	      // Gives the scroll view the strip and the left and right arrow images it works with.
	      mhsv.setSomeParam(rl_scroll,main_iv_left, main_iv_right,this);//传入引用
	      
	      // Each page gets its own inflated view because a view can have only one parent.
	      listViews.add(mInflater.inflate(R.layout.biaoqing, null));//不能使用同一个 
	      listViews.add(mInflater.inflate(R.layout.biaoqing, null));
	      listViews.add(mInflater.inflate(R.layout.biaoqing, null));
	      adapterBiaoQing = new AdapterBiaoQing(listViews,1,this);
	      vPager.setAdapter(adapterBiaoQing);
	      vPager.setCurrentItem(0);
	      
	      initTabContent();
	      initTabValue();
	  }

	  private void initTabContent()
	  {
		  // Builds one button per label; ids 0, 1, 2 match pager positions.
		  for(int i=0;i<rb_pageStr.length;i++) 
		  { 
			  RadioButton radioButton = (RadioButton) mInflater.inflate(
			  R.layout.homepage_tabgroup_item, null);
			  radioButton.setId(i);
			  radioButton.setText( rb_pageStr[i]);
			  radioButton.setBackgroundColor(getResources().getColor(R.color.white));
			  radioButton.setLayoutParams( new ViewGroup.LayoutParams(
			  cursorWidth,ViewGroup.LayoutParams.FILL_PARENT)
			  );
			  rb_pages.add(radioButton);
			  }
	  }
	  
      //设置TabValue
      private void initTabValue() 
      {
    	  // Clears the group first so repeated calls do not add buttons twice.
    	  tab_content.removeAllViews();
    	  for(int i=0;i<listViews.size();i++){
    		  rb_pages.get( i).setText(rb_pageStr[i]);
    		  tab_content.addView(rb_pages.get(i));
    		  }
      }
      
      private void setListener()
      {
    	  tab_content.setOnCheckedChangeListener( tab_onCheckedChangeListener);
    	  vPager.setOnPageChangeListener( new MyOnPageChangeListener());
      }

      public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener 
      {
          @Override
          public void onPageScrollStateChanged( int state) {
 
          }
 
          @Override
          public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
 
          }
 
    
          @Override
          public void onPageSelected( int position) {
        	  // A swipe clicks the matching tab, which runs the checked-change listener to move
        	  // the cursor.
        	  if (rb_pages != null && rb_pages.size( ) > position )
        	  {   
        		  rb_pages.get(position).performClick();}
          }
      }

      
      //系统调用方法
      public void photo()
      {
          // Creates the photo folder if needed and deletes any old file so the camera writes a
          // fresh one at the Uri passed as EXTRA_OUTPUT; onActivityResult picks it up.
          picPath = FileUtils.getPhotoPath();
          File file = new File(picPath);
          if(!file.exists())
          {
              file.mkdirs();
          }
          
          file = new File(file, "yfyqbb_photo.jpg");
          if(file.exists())
              file.delete();
          photoUri = Uri.fromFile(file);
          Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);
      }
      
      
      /**
       * Each existing file is shrunk to its own temp file and posted with a new client, together
       * with the original's modified date as yyyy-MM-dd; missing files only show a toast.
       */
      private void toUploadFile(List<String> listUrls)
      {   
	    	try
	    	{
	    		int iNO=0;
		    	for(String url:listUrls)
		    	{
		    		// Counts every entry, missing files too, so the second entry always uses
		    		// temp_small2.jpg and names stay distinct within a batch.
		    		iNO++;
		           File file=new File(url);
		           if(file.exists())
		           {
		        	   String sSmallPath=FileUtils.getPhotoPath() +"temp_small"+iNO+".jpg";
		        	   FileUtils.setSmallPic(url, sSmallPath);
		        	   File fUpload=new File(sSmallPath);

		        	   AsyncHttpClient client = new AsyncHttpClient();
		        	    RequestParams params = new RequestParams();
		        	    params.put("filedata", fUpload);
		        	    Date date = new Date(file.lastModified());
		       		    SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
		       		    // Overwritten for each file; only the value sent with each request
		       		    // matters.
		       		    createTime=format.format(date);
		       		    params.put("createtime", createTime);
		        	    //异步提交
		        	    client.post(requestURL, params, new AsyncHttpResponseHandler()
		        	    {

		        				@Override
		        				public void onSuccess(int statusCode, Header[] headers,
		        						byte[] responseBody) 
		        				{
		        					try
		        					{
		        						// The body must be a decimal integer; anything else counts
		        						// as a failure, while a zero or negative ID counts as
		        						// success but shows a waiting message instead of an image.
		        						int iImageID=Integer.parseInt(new String(responseBody));
		        						iSuccessNum++;
		        						if(iImageID>0)
		        						{
		        							myWebView.loadUrl("javascript:sendMsg('共有"+iAllPic+"张  成功上传："+iSuccessNum+" 失败："+iFaildNum+"');");
		        							myWebView.loadUrl("javascript:showImg("+iImageID+")");
		        						}
		        						else
		        						{
		        							myWebView.loadUrl("javascript:sendMsg('正在处理数据，请稍后...');");
		        						}
		        					}
		        					catch(Exception  e)
		        					{
		        						iFaildNum++;
		        					}
		        				}

		        				@Override
		        				public void onFailure(int statusCode, Header[] headers,
		        						byte[] responseBody, Throwable error) 
		        				{
		        					iFaildNum++;
		        				}
		        				
		        				@Override
		        	            public void onFinish()
		        	            {
		        	                super.onFinish();
		        	                // onFinish follows both success and failure; the message box
		        	                // hides only when every file succeeded, e.g. 3 of 3, so a
		        	                // single failure leaves it visible.
		        	                if(iAllPic==iSuccessNum)
		        					{
		        	                	 myWebView.loadUrl("javascript:$('#divMsg').hide();");
		        					}
		        	            }
		        				
		        				@Override
		        	            public void onStart()
		        	            {
		        	                super.onStart();
		        	            }
		        			});
		           }
		    	   else
		    	   {
		    		   Toast.makeText(this, "上传文件不存在", Toast.LENGTH_SHORT).show();
		    	   }     	
		    	}
	    	 
	    	}
			catch(Exception ex)
			{
				
			}  
      }
      
	/**
	 *js接口类
	 */
	public class JSInterface
	{
		 
		@JavascriptInterface
		public void gotoAddJilu(String content,String imageids,String first)
		{
			// Stores the page's values in the fields that taskAddRiJi reads on its background
			// thread.
			sContent=content;
			sImageIDs=imageids;
			sFirst=first;
			taskAddRiJi task=new taskAddRiJi();
			task.execute(0);
		}
		
		@JavascriptInterface
		public void setDate()                  //选择日期
		{
			Intent intent=new Intent(RiJiAdd.this,RiJiChooseDate.class);
			startActivityForResult(intent,2);
		}
		@JavascriptInterface
		public void setFirst(String sFirst)   //编辑首个
		{
			// Drops the first three characters before handing the text to the editing screen, so
			// the argument must be at least three characters long.
			String s=sFirst.substring(3);
			Intent intent=new Intent(RiJiAdd.this,RiJiAddFirst.class);
			intent.putExtra("first", s);
			startActivityForResult(intent,1);
		}
		
		@JavascriptInterface
		public void setIsAddToTopic(int isadd)     //设置是否加入到合辑中
		{
			iIsAddToTopic=isadd;
		}
		
		@JavascriptInterface
		public void setBQShow(int iVisible)     //显示表情
		{
			// The AsyncTask moves the visibility change from the bridge thread onto the UI thread.
			taskSetBQVisible task=new taskSetBQVisible();
			task.execute(iVisible);
		}
		
		@JavascriptInterface
		public void setContent(String txt)     //记录内容
		{
			sContent=txt;
		}
		
		
		@JavascriptInterface
		public void gotoPaiZhao()     //拍照
		{
			photo();
		}
		
		
		@JavascriptInterface
		public void gotoXiangCe(int iMaxNum)     //选照片
		{
			 try
			 {
				  // Clears the shared picker state so the result holds only new picks; any error
				  // here is ignored and the picker still opens.
				  Bimp.bmp.clear();                          //清空
	        	  Bimp.drr.clear();					
	        	  Bimp.max=0;
				  com.valnelor.getphoto.FileUtils.deleteDir();                     //删除文件
			 }
			 catch(Exception e){}		   
             Intent intent=new Intent(RiJiAdd.this,GetPicActivity.class);
             intent.putExtra(Config.MAX_NUM, iMaxNum);
		     startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
		}
		
		@JavascriptInterface
		public void goBack(final int igoback)     //返回
		{
			// Dialogs and finish must run on the UI thread, not the bridge thread this is called
			// on.
			RiJiAdd.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Values other than 0 and 1 do nothing.
					if(igoback==0)
					{
						RiJiAdd.this.finish();
					}
					else if(igoback==1)
					{
						new AlertDialog.Builder(RiJiAdd.this).setTitle("提示")
						.setMessage("确定退出编辑吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								RiJiAdd.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
					}
				}
			});
		}
		
	}
	
	
	/**
	 * 添加或修改记录
	 */
	class taskAddRiJi extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... params)
		{

			// Posts all the form fields and returns the server's integer reply; any network or
			// parse failure becomes -5.
			int iResultID = 0;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", iUserID+"");
			map.put("password", sPassword);
			map.put("ImageIDs", sImageIDs);
			map.put("ContentDetails", sContent);
			map.put("AddToTopic", iIsAddToTopic+"");
			map.put("First", sFirst);
			map.put("Date", sDate);
			String urlPath="http://www.diary-app.example/mob/riji.aspx?type=1";
			if(iType==3)
			{
				// Editing adds the record ID and uses the type=3 URL instead of type=1.
				map.put("RijiID", iRijiID+"");
				urlPath="http://www.diary-app.example/mob/riji.aspx?type=3";
			}
			try
			{
				InputStream inStream = CUtility.getInputStreamByPost(urlPath, map, "UTF-8");
				byte[] data = CUtility.readStream(inStream);
				int iID=Integer.parseInt(new String(data));         //抛出异常
				iResultID=iID;
			}
			catch (Exception e)
			{
				iResultID=-5;
			}
			return iResultID;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The progress shown in onPreExecute closes before the result is judged.
			closeProgress();
			super.onPostExecute(result);
			int iID=result;
			// A positive ID means saved: result 1 tells the caller, then the screen closes; -1
			// means a user-info error, and any other value a type-specific failure message.
			if(iID>0)
			{//操作成功
				Intent intent=new Intent();
				RiJiAdd.this.setResult(1, intent);
				RiJiAdd.this.finish();
			}
			else
			{
				if(iID==-1)
				{
					Toast.makeText(RiJiAdd.this, "用户信息出错，请重新登录", Toast.LENGTH_LONG).show();
				}
				else
				{
					if(iType==3)
					{
						Toast.makeText(RiJiAdd.this, "修改失败，请重试", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(RiJiAdd.this, "添加失败", Toast.LENGTH_LONG).show();
					}
					
				}
				btnAddJiLu.setEnabled(true);
			}
			
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress("正在提交数据... ");
		}
	}
	
	
	
	/***
	  * 设置是否显示或隐藏表情
	 */
	class taskSetBQVisible extends AsyncTask<Integer, Integer, Integer>
	{
		
		@Override
		protected Integer doInBackground(Integer... params)
		{
			// Passes the value through unchanged; the task exists only so onPostExecute runs on
			// the UI thread.
			return params[0];
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// 0 hides the emoticon panel and any other value shows it.
			if(result==0)
			{
				rlBiaoQing.setVisibility(android.view.View.GONE);
			}
			else
			{
				rlBiaoQing.setVisibility(android.view.View.VISIBLE);
			}
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
