/*
 * Central constants: server endpoints built from one base domain, the key names under which values
 * are stored in OperatePreference's shared preferences file, and request codes for taking or
 * picking photos. Most endpoints are prefixes that callers complete by appending an id or type
 * value. The preference keys are the only link between code that writes a setting and code that
 * reads it, such as ZhuYiList writing P_ZHUYI_MONTH or MyApplication's screen-off receiver reading
 * the login and lock keys.
 */
package com.brivanex.config;

public class Config {
	// 数据源路径
	public final static String URL_DOMAIN="http://www.babyguide.example/";
	public final static String URL_USER = URL_DOMAIN+"mob/newjson/user/handledata.aspx";
	/**
	 * Endpoints ending in "=" expect the caller to append the value, so URL_ZHISHI + "3" yields a
	 * URL ending in "?type=3".
	 */
	public final static String URL_ZHISHI = URL_DOMAIN+"mob/Zhishi.aspx?type=";
	public final static String URL_QINGDAN = URL_DOMAIN+"mob/QingDan.aspx?type=";
	public final static String URL_BAICAI = URL_DOMAIN+"mob/App/android/Data/BaiCai/gotoBaiCai.aspx?GoodsID=";
	public final static String URL_TAOBAOKE = URL_DOMAIN+"mob/taobaoke.aspx?type=";
	public final static String URL_USER_CENTER = URL_DOMAIN+"mob/usercenter.aspx?type=";
	public final static String URL_USER_NEW_MESSAGE = URL_DOMAIN+"mob/json/USER/NewGetMessage.aspx?type=";
	public final static String URL_USER_MESSAGECONTENT = URL_DOMAIN+"mob/android/200/User/MessageContent.aspx";
	public final static String URL_USER_USER = URL_DOMAIN+"mob/user/user.aspx?type=";
	/**
	 * Not final, unlike most entries, so code can reassign it at run time and every later reader
	 * sees the new value. The same holds for URL_NOTE_DETAILS, URL_SEARCH_DELETE_HISTORY and
	 * URL_JINGPIN_DETAILS.
	 */
	public static String URL_SHAIDAN_DETAILS = URL_DOMAIN+ "mob/App/android/Data/shaidan/GoodsDetails2.aspx?goodsid=";
	public static String URL_NOTE_DETAILS = URL_DOMAIN+"mob/App/android/Data/note/";
	public static String URL_SEARCH_DELETE_HISTORY=URL_DOMAIN+"mob/json/Search/SearchIndex.aspx?type=";
	public final static String URL_GETTAOBAOURL = URL_DOMAIN+"mob/android/200/ShaiDan/GetClickUrl.aspx?taobaokeid=";
	public final static String URL_JUBAO = URL_DOMAIN+"mob/HandleData.aspx?type=101";
	/**
	 * Already carries type=8, so only the user id is appended.
	 */
	public final static String URL_GETMESSAGENUM = URL_DOMAIN+"mob/json/user/NewgetMessage.aspx?type=8&userid=";
	public final static String URL_OTHERUSERCENTER=URL_DOMAIN+"mob/android/usercenter/usercenter.aspx?userid=";	
	public final static String URL_VERSIONCODE=URL_DOMAIN+"mob/json/getUpdateInfo.aspx?type=1";
	/**
	 * Written out in full rather than built from URL_DOMAIN, so it does not follow changes to the
	 * base domain.
	 */
	public final static String URL_UPDATEURL  = "http://3g.babyguide.example";
	public final static String URL_MOB_RIJI = URL_DOMAIN+ "mob/RiJi.aspx?type=";
	public final static String URL_RIJI=  URL_DOMAIN+"mob/riji.aspx?type=";
	public final static String URL_GETADFENPEI = URL_DOMAIN+ "mob/config/ad_config.html";
	public final static String URL_APP                = "http://dwz.cn/XEF9j";
	// 图片地址
	public static  String URL_JINGPIN_DETAILS = URL_DOMAIN+"mob/App/android/Data/Topic/JingPinDetails290.aspx?contentid=";
	public final static String URL_IMAGE = URL_DOMAIN+"mob/image.aspx?type=";
	public final static String URL_IMAGE_LOGO = "http://www.babyguide.example/images/logo/logo.jpg";
	/**
	 * Ends with a slash, so callers append an icon file name directly.
	 */
	public final static String URL_USER_ICON = "http://user.babyguide.example/images/usericon/";
	public final static String URL_GET_IMAGE=URL_DOMAIN+"mob/topic.aspx?type=13&imageid=";
	public final static String URL_UPLOAD_IMG = URL_DOMAIN+"HttpHandler/UploadPic.aspx";
	public final static String URL_UPLOAD_IMG270=URL_DOMAIN+"HttpHandler/UploadPic_jilu.aspx";
	public final static String URL_UPLOAD_IMGNew=URL_DOMAIN+"HttpHandler/UploadPicNew.aspx";
	/**
	 * Uses a different host from URL_DOMAIN. The user id is appended after Userid=.
	 */
	public final static String URL_UPLOAD_USERFIGURE="http://user.babyguide.example/HttpHandler/SaveFigure.aspx?Userid=";
	public final static String URL_TOPIC= URL_DOMAIN+"mob/android/200/topic/classlist.aspx";
	public final static String URL_TOPIC_CONTENT_ALL_REPLY= URL_DOMAIN+"mob/android/topic/TopicCommentAllReply.aspx?CommentID=";
	public final static String URL_TOPIC_COLLECT = URL_DOMAIN+"mob/topic.aspx?type=";
	public final static String URL_THEME = URL_DOMAIN+"mob/json/Theme/ThemeIndex.aspx?type=";
	public final static String URL_TOOLS_YIMIAO = URL_DOMAIN+"mob/json/tools/ym/Content.aspx";
	public final static String URL_TOOLS_YIMIAO_INDEX = URL_DOMAIN+"mob/json/tools/ym/Index.aspx";
	public final static String URL_TOOLS_YIMIAO_NOTop = URL_DOMAIN+"mob/json/tools/ym/ContentNoTop.aspx";
	public final static String URL_YONGPIN_LIST =URL_DOMAIN+"mob/app/android/data/yongpin/YongPinTitleList.aspx";
	public final static String URL_ZHISHIDIAN =URL_DOMAIN+"mob/app/android/data/zhishidian/zhishidian.aspx?contentid=";
	
	public final static String APPID = "10000";
	public final static String BOARD_BQ_VALUE = "boart_bq_value";
	public final static String BOARD_TYPE = "board_type";
	
	//新闻延展广告的百分比
	public final static String P_AD_TANCHU_NEWS_BAIFENBI = "ad_tanchu_news_baifenbi";
	//新闻延展广告
	public final static String P_AD_TANCHU_NEWS = "ad_tanchu_news";
	//主题广告的百分比
	public final static String P_AD_TANCHU_TOPIC_BAIFENBI = "ad_tanchu_topic_baifenbi";
	//主题广告
	public final static String P_AD_TANCHU_TOPIC = "ad_tanchu_topic";
	
	
	//广告控制
	public final static String P_ISOPENAD = "adisopen";
	//分配百分比
	public final static String P_AD = "ad";
	
	public final static String P_AD2 = "ad2";
	
	public final static String P_AD3 = "ad3";
	// 分配百分比 结束
	//广告控制 结束
	
	public final static String URL_GETADISOPEN = URL_DOMAIN+"mob/App/android/data/ad/IsOpenAd281.html";
	public final static String MAX_NUM = "maxnum";
	/**
	 * The string values of P_ keys, here and above, are the names stored in the one preferences
	 * file. Renaming a value leaves data saved under the old name unreachable, and two constants
	 * with equal values would read and write the same entry.
	 */
	public final static String P_QINGDANTAG = "qingdan";
	public final static String P_UPDATETIME = "updatetime";
	/**
	 * MyApplication's screen-off receiver treats 1 as logged in and 0 or absence as logged out.
	 */
	public final static String P_LOGINSTATE = "loginstate";
	/**
	 * JSInterfaceBase appends this id to URLs and sends 0 when nothing is stored.
	 */
	public final static String P_USERID = "userid";
	public final static String P_USERNAME = "username";
	public final static String P_PASSWORD = "password";
	public final static String P_FromIndexUrl = "indexurl";
	public final static String P_MYUSERINDEX_COMMENTID = "myuserindex_commentid";
	public final static String P_BX = "baoxi";
	public final static String P_YCQ = "yuchanqi";
	public final static String P_SD = "shaidan";
	public final static String P_EMAIL = "email";
	public final static String P_LOGIN_THIRDPART_TYPE = "login1";
    public final static String P_LOGIN_THIRDPART_USERID = "login2";
    public final static String P_LOGIN_THIRDPART_USERNAME = "login3";
	/**
	 * Written by JSInterfaceBase right before it starts PageBrowserNew.
	 */
	public final static String P_HTML_URL = "htmlurl1";
	/**
	 * Written together with P_PAGEBROWSER_TITLE before PageBrowser starts.
	 */
	public final static String P_PageBrowser_Url = "pagebrowser_url";
	public final static String P_PAGEBROWSER_TITLE = "pagebrowser_title";
	public final static String P_Lock_IsOpen = "lock1";//是否打开锁屏
	/**
	 * Set to 1 by the screen-off receiver when P_Lock_IsOpen and P_LOGINSTATE are both 1.
	 */
	public final static String P_Lock_IsAppNeedLock = "lock2";
	public final static String P_LOCK_PWD = "lock3";//锁屏密码
	public final static String P_LOCK_FORSELOGIN = "lock4";
	/**
	 * Written by ZhuYiList.gotoContent with the int the page passes.
	 */
	public final static String P_ZHUYI_MONTH = "zhuyi1";
	public final static String P_ISNEED_REFRESH = "isneedrefresh";
	public final static String P_USERINDEX_NEW_COMMENTID="userindex1";
	public final static String P_USERINDEX_REPLYED_COMMENTID="userindex2";
	//孕期精品
	public final static String P_YONGPIN_CLASSNAME="yongpin_classname";
	public final static String P_YONGPIN_CLASSID="yongpin_classid";
	public final static String P_YONGPIN_PARENTECLASSID="yongpin_parentclassid";
	public final static String P_YONGPIN_PARENTCLASSNAME="yongpin_parentclassname";
	public final static String P_YONGPIN_TAGID="yongpin_tagid";
	public final static String P_YONGPIN_CHECKEDNO="yongpin_checkedno";
	public final static String P_YONGPIN_CONTENT_URL="yongpin_content_url";
	
	public final static String P_TOPIC_ISADD_SUCCESS="topicisaddtrue";
	public final static String P_TOPIC_ISADD_COMMENT_SUCCESS="topicisaddcommenttrue";
	//登陆成功
	public final static String P_USERINDEX_LOGINSUCCESS="userindex_loginsuccess";
	
	/**
     * 拍照
     */
    public static final int SELECT_PIC_BY_TAKE_PHOTO = 1001;
    /**
     * 从相册选择
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1002;
    //从相册选择多张
    public final static int SELECT_PIC_BY_PICK_PHOTO_IMG_LIST=1003;
}
