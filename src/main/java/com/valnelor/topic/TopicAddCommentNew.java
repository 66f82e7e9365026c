/*
 * Hosts a bundled HTML editor for writing a reply to a topic or comment, with optional images and
 * one link, and posts it to the server. The page calls Java through the "BGM" bridge. addimg opens
 * a camera or album popup; its results arrive in onActivityResult, and each file is resized,
 * uploaded and pushed back into the page with addImg. gotoAddLink starts TopicAddUrl, and the link
 * it returns goes to the page's setLink. addComment runs addTopicTask, which sends the text, image
 * ids, link and reply target and closes the screen with result code 1 on success.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.callera.yunfuyunqibibei.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valnelor.getphoto.GetPicActivity;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.FileUtils;
import com.brivanex.config.OperatePreference;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TopicAddCommentNew extends BaseActivity {
	WebView myWebView;
	private String picPath = null;
	private String sImageUrl = "";

	/**
	 * Shown by the page through init and sent as replyusername.
	 */
	String _replyName;
	int _commentId;
	int _topicid;
	/**
	 * Defaults to 1 and reaches the page's init as a quoted string, for example init('Ann','1').
	 */
	int _NO;
	
	/**
	 * Set from TopicAddUrl's result, cleared to empty strings by topic_deletelink, and sent as
	 * strurl/urlName; null until a link is added.
	 */
	String _Link;
	String _LinkName;

	private static String requestURL = "http://www.parenting-site.example/HttpHandler/UploadPicNew.aspx"; 

	String sUserName = "";
	String sPassword = "";
	String sTitle = "";
	String sContentDetails = "";

	String _errorMsg = "";
	/**
	 * Guards against a second submission while addTopicTask is still running.
	 */
	Boolean _bIsSubmit = false;

	private Uri photoUri;
	int iStateID = 0;
	int iUserID = 0;
	/**
	 * Fixed value sent as classid with every submission.
	 */
	int iClassID = 2;

	/**
	 * Comma-free string of image ids exactly as the page passes it to addComment, forwarded
	 * unchanged as ImageID.
	 */
	private String sImageId;
	int TO_SELECT_PHOTO = 1;
	/**
	 * Selection limit set by the page through addimg and passed to GetPicActivity.
	 */
	int _iMaxImgNum = 0;

	// Escapes a value for use inside a single-quoted JavaScript string of a javascript: URL,
	// whose %XX sequences the WebView decodes before running it
	static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\u0025");
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicadd);
		app = new App(this);
		
		Intent intent = getIntent();
		_replyName = intent.getStringExtra("replyname");
		_commentId = intent.getIntExtra("CommentID", -1);
		_NO = intent.getIntExtra("no", 1);
		// A missing extra already gives -1, and an explicit 0 is mapped to -1 as well, so both
		// send CommentId "-1".
		if (_commentId == 0) {
			_commentId = -1;
		}
		_topicid = intent.getIntExtra("TopicID", 0);

		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		myWebView
				.loadUrl("file:///android_asset/App/topic/TopicAddComment.html");

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebView, "file:///android_asset/App/topic/TopicAddComment.html", url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// A null reply name is concatenated as the text null, giving init('null','1').
				myWebView.loadUrl("javascript:init('" + escapeJs(_replyName) + "','"
						+ _NO + "')");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				closeProgress();

				// Closes any progress dialog, then replaces the failed page with the local 404
				// page.
				view.loadUrl("file:///android_asset/404.html");

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

	}

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity ma) {
			super(ma);
		}

		@JavascriptInterface
		public void goBack() {
			TopicAddCommentNew.this.finish();
		}

		@JavascriptInterface
		public void confirmBack() {
			// Bridge methods are invoked off the UI thread, so dialogs, popups and the submit task
			// are posted with runOnUiThread.
			TopicAddCommentNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					app.alertMsg("提示", "确定退出编辑吗？",
							new App.IAlertCallback() {
								@Override
								public void success() {
									finish();
								}
							}, true);
				}
			});
		}

		@JavascriptInterface
		public void addimg(final int iMaxImgNum) {
			TopicAddCommentNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_iMaxImgNum = iMaxImgNum;

					new PopupWindows(TopicAddCommentNew.this,
							myWebView.getRootView());
				}
			});
		}
		
		@JavascriptInterface
		public void gotoAddLink() {
			Intent intent = new Intent(TopicAddCommentNew.this,
					TopicAddUrl.class);
			
			// Request code 2 is matched in onActivityResult together with result code 1.
			startActivityForResult(intent, 2);
		}
		
		@JavascriptInterface
		public void gotoBrowserLink() {
			gotoHtml(_Link);
		}
		
		@JavascriptInterface
		public void topic_deletelink() {
			// After this, a submission sends empty strings rather than the removed link.
			_Link  = "";
			_LinkName  = "";
		}

		@JavascriptInterface
		public void addComment(final String details, final String imageids) {
			TopicAddCommentNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The user id is read again at submit time, so logging in after opening the
					// editor still works. An id of 0 or less only shows a login toast.
					iUserID = OperatePreference.getIntPreference("userid", 0);
					if (iUserID > 0) {
						// Checked and set on the UI thread and reset in onPostExecute, so repeated
						// taps during a request are ignored.
						if (!_bIsSubmit) {
							_bIsSubmit = true;
							sContentDetails = details;
							sImageId = imageids;

							addTopicTask task = new addTopicTask();
							task.execute(0);
						}
					} else {
						app.toastMsg("请先登录");
					}
				}
			});
		}
	}

	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is what lets setOutsideTouchable dismiss the popup on a tap
			// outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCamera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			btnPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Bimp's static lists are emptied before the picker starts, so Bimp.drr
					// afterwards holds only this pick. Errors while clearing are ignored.
					try {
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max = 0;
						com.valnelor.getphoto.FileUtils.deleteDir();
					} catch (Exception ex) {

					}

					Intent intent = new Intent(TopicAddCommentNew.this,
							GetPicActivity.class);
					intent.putExtra(Config.MAX_NUM, _iMaxImgNum);
					startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
					dismiss();
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public void goBack() {
		// The back key is handed to the page's goback(), so the page decides whether to call
		// goBack or confirmBack.
		myWebView.loadUrl("javascript:goback();");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			goBack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Config.SELECT_PIC_BY_TAKE_PHOTO) { // 直接照相
			if (resultCode == RESULT_OK) {
				// Same fixed file name that photo() asked the camera to write.
				picPath = FileUtils.getPhotoPath() + "yfyqbb_photo.jpg";

				List<String> urlList = new ArrayList<String>();
				urlList.add(picPath);

				toUploadFile(urlList);
			}
		} else if (requestCode == Config.SELECT_PIC_BY_PICK_PHOTO) { // 相册
			// GetPicActivity signals with result code 1, and the chosen paths are read from
			// Bimp.drr rather than from data.
			if (resultCode == 1) {
				if (Bimp.drr.size() > 0) {
					List<String> listfile = new ArrayList<String>();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						String sPhotoUrl = Bimp.drr.get(i);

						listfile.add(sPhotoUrl);
					}

					toUploadFile(listfile);
				}
			}
		}else if(requestCode == 2 && resultCode == 1){ //输入链接
			_Link  = data.getStringExtra("Link");
			_LinkName  = data.getStringExtra("LinkName");
			
			// Both values are escaped before being embedded in the JavaScript string.
			myWebView.loadUrl("javascript:setLink('" + escapeJs(_Link) + "','" + escapeJs(_LinkName) + "')");			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void photo() {
		picPath = FileUtils.getPhotoPath();
		File file = new File(picPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Any earlier capture is removed so the file holds only the shot about to be taken.
		File photoFile = new File(file, "yfyqbb_photo.jpg");
		if (photoFile.exists())
			photoFile.delete();

		photoUri = Uri.fromFile(photoFile);

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);
	}

	private void toUploadFile(List<String> listUrls) {

		try {
			app.toastMsg("正在上传图片...");
			
			// Counted before the exists check, so for three paths with the second missing the
			// files are temp_small1.jpg and temp_small3.jpg.
			int iNO = 0;

			for (String url : listUrls) {
				iNO++;
				File file = new File(url);
				if (file.exists()) {
					String sSmallPath = FileUtils.getPhotoPath() + "temp_small"
							+ iNO + ".jpg";
					FileUtils.setSmallPic(url, sSmallPath);
					File fUpload = new File(sSmallPath);
					
					// Each file gets its own client and request. Responses are handled as they
					// arrive, so images can reach the page in a different order from listUrls.
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("filedata", fUpload);
					
					client.post(requestURL, params,
							new AsyncHttpResponseHandler() {

								public void onStart() {
									super.onStart();
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										String sRet = new String(
												responseBody);

										try {
											JSONParser jsonParser = new JSONParser();
											JSONObject jsonObject = (JSONObject) jsonParser
													.parse(sRet);

											// A success needs IsSuccess true and an Info object
											// with all four keys. A missing key throws in toString
											// and shows the upload-failed toast; malformed JSON
											// throws ParseException, which is ignored without any
											// message.
											Boolean bIsSuccess = (Boolean) jsonObject
													.get("IsSuccess");
											String msg = jsonObject.get("Msg")
													.toString();

											if (bIsSuccess) {

												JSONObject info = (JSONObject) jsonObject
														.get("Info");

												String sImageId = info.get(
														"ImageId").toString();
												String sImageUrl = info.get(
														"ImageUrl").toString();
												String sImgWidth = info.get(
														"ImgWidth").toString();
												String sImgHeight = info
														.get("ImgHeight")
														.toString();

												// Argument order matches addImg(id, url, width,
												// height) in the page.
												String sJs = String
														.format("javascript:addImg('%s','%s','%s','%s');",
																sImageId,
																sImageUrl,
																sImgWidth,
																sImgHeight);
												myWebView.loadUrl(sJs);

											} else {
												app.alertMsg("提示",
														msg);
											}

										} catch (ParseException pe) {

										}

									} catch (Exception e) {
										app.toastMsg("上传失败");
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// HTTP errors and network failures only show a toast; the page
									// is not told.
									app.toastMsg("上传失败");
								}
							});
				} else {
					app.toastMsg("上传文件不存在");
				}
			}

		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Runs the submission: onPreExecute on the UI thread, the POST in doInBackground, and the
	 * outcome in onPostExecute.
	 */
	class addTopicTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", String.valueOf(iUserID));
			map.put("classid", String.valueOf(iClassID));
			map.put("comment", sContentDetails);
			map.put("username", sUserName);
			map.put("password", sPassword);
			map.put("AppID", Config.APPID);
			map.put("ImageID",  sImageId);
			map.put("StateID", String.valueOf(iStateID));
			map.put("sign", "1");
			map.put("CommentId", String.valueOf(_commentId));
			map.put("TopicId", String.valueOf(_topicid));
			map.put("strurl", _Link);
			map.put("urlName", _LinkName);
			
			map.put("replyusername", _replyName);

			try {
				InputStream is = CUtility.getInputStreamByPost(
						"http://www.parenting-site.example/mob/Topic.aspx?type=104", map, "UTF-8");
				byte[] data = CUtility.readStream(is);
				String sRet = new String(data);

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = (JSONObject) jsonParser.parse(sRet);

				// A missing IsSuccess is null, and unboxing it throws. The catch below then sets
				// the generic message and returns -1.
				Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");

				if (IsSuccess) {
					return 1;
				} else {
					_errorMsg = jsonObject.get("Msg").toString();
					return -1;
				}

			} catch (Exception e) {
				_errorMsg = "提交时发生了错误，请稍后再试";
				return -1;
			}
		}

		protected void onPostExecute(Integer result) {
			// The progress dialog is closed and the guard cleared before the outcome is handled,
			// so a failed submit can be retried.
			closeProgress();

			super.onPostExecute(result);

			_bIsSubmit = false;

			if (result == -1) {
				app.toastMsg(_errorMsg);
			} else {
				Intent intent = new Intent();
				// Result code 1 with an empty intent tells the caller the reply was posted.
				setResult(1, intent);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");

			// Credentials are read here on the UI thread because doInBackground puts them into the
			// request map, so this step must come first.
			sUserName = OperatePreference.getStringPreference("username", "");
			sPassword = OperatePreference.getStringPreference("password", "");

			super.onPreExecute();
		}
	}
}
