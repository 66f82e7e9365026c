/*
 * Shows a bundled HTML page in a WebView and exposes a JavaScript bridge named "BGM" to it. Links
 * that stay inside the app's asset folder load in the same view; every other link is saved under
 * "htmlurl1" and opened in PageBrowserNew. The back key and goBack both close the screen.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class News extends BaseActivity
{
	WebView myWebView;
	String sUrl="";
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
		
		setBarTitle("新闻");
		setGoBackButton();
		
		myWebView=(WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		// Registered before loadUrl so the page's scripts can call the bridge once they run.
		myWebView.addJavascriptInterface(new JSInterface(this),"BGM");  
		
		sUrl="file:///android_asset/App/Index/News.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient()
		{
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view,String url)
			{  
				// Returning true on both branches means the WebView never follows a link by
				// itself; this method decides every navigation.
				if(isAssetUrl(url))
				{
					myWebView.loadUrl(url);
				}
				else
				{
					OperatePreference.EditStringPreference("htmlurl1", url);
					Intent intent=new Intent(News.this,PageBrowserNew.class);
					News.this.startActivity(intent);
				}
	            return true;  
	        }
			
			@Override  
	        public void onPageFinished(WebView view,String url)
			{  
	            super.onPageFinished(view, url);  
	        }
		});
	}
	/**
	 * True only for a file-scheme URL whose path starts with /android_asset/ and contains no "..".
	 * null, other schemes, and paths that step upward with ".." all give false.
	 */
	private static boolean isAssetUrl(String url)
	{
		if(url==null)
		{
			return false;
		}
		Uri uri=Uri.parse(url);
		String path=uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme())
				&& path!=null
				&& path.startsWith("/android_asset/")
				&& !path.contains("..");
	}
	@Override
	public void goBack()
	{
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bReturn=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back always closes the screen and is consumed, without stepping back through the
			// WebView's history.
			bReturn=true;
			finish();
		}
		else
		{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	
	public class JSInterface extends JSInterfaceBase
	{
		public JSInterface(Activity activity){super(activity);}
		@JavascriptInterface
		public void gotoBrowserLink(String url)
		{
			// Called from page script. It opens PageBrowserNew through "htmlurl1", like a
			// non-asset link, and also sets ShowAD and ShowChaPing to 1.
			OperatePreference.EditStringPreference("htmlurl1", url);
			Intent intent=new Intent(News.this,PageBrowserNew.class);
			intent.putExtra("ShowAD", 1);
			intent.putExtra("ShowChaPing", 1);
			News.this.startActivity(intent);
		}
	}
}
