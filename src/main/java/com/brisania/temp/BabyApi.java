/*
 * Gathers, as static constants, the HTTP addresses, request parameter names, login type tags and
 * relation codes that the app uses, plus a shared instance that keeps a Context and an access
 * pair. Most addresses join BASEURL or USERCENTER with a path. Those built with buildParams end in
 * a query prefix such as "?uid=", so callers append the id value straight after it. Fields whose
 * initializer calls buildParams are assigned during class initialization, while fields that only
 * join literals are compile-time constants.
 */
package com.brisania.temp;

import android.content.Context;

/**
 * No method here sends a request. Instances keep only a Context and an access pair, and every
 * address is static, so callers read it without an instance.
 */
public final class BabyApi {
	public static final boolean DEBUG = true;
	/**
	 * This holds only the header name; no code in this class builds the value sent under it.
	 */
	public static final String AUTH_HEAD = "Ucenter-Authorization";
	public static final String Auth_BODY = "APP_ID:APP_SECRET";
	/**
	 * These tags differ in case ("QQ" against "sina" and "meetstudio"), so an equals comparison
	 * against them must match case exactly.
	 */
	public static final String LOGIN_TYPE_QQ = "QQ";
	public static final String LOGIN_TYPE_SINA = "sina";
	public static final String LOGIN_TYPE_GROUTH = "meetstudio";
	// 头像
	public static final String PIC_PATH = "picturesofts.cfg";
	/**
	 * There are two hosts. USERCENTER serves account endpoints such as login, registration,
	 * binding, password and profile, while BASEURL serves the app's own content.
	 */
	public static final String USERCENTER = "http://ucenter.accounts.example";
	public static final String BASEURL = "http://www.babyapp.example";
	public static final String PERSONAL_INFO = BASEURL + "/mobile/user";
	/**
	 * This chains on PERSONAL_INFO, giving BASEURL + "/mobile/user/info"; both join only literals
	 * and so are compile-time constants.
	 */
	public static final String PERSONAL_INFO_INFO = PERSONAL_INFO + "/info";

	/**
	 * access and access_code start as null and are only replaced together, through setAccess.
	 */
	private String access;
	private String access_code;
	/**
	 * The constructor sets this; the shared instance keeps whatever Context the first getInstance
	 * call passed.
	 */
	private Context mContext = null;
	/**
	 * These are parameter names. buildParams turns one into a query prefix; for example, ID_USER
	 * "uid" becomes "?uid=".
	 */
	public static final String ID_USER = "uid";
	public static final String ID_POST = "pid";
	public static final String ID_DIARY = "did";
	public static final String ID_USERNAME = "name";
	public static final String ID_EMAIL = "email";
	public static final String ID_ACCOUNT = "account";
	public static final String ID_NICKNAME = "nickname";
	public static final String ID_TIMELINE = "tid";
	public static final String ID_FAMILY = "fid";
	public static final String ID_TOUSER = "guid";
	public static final String ID_ISREAD = "isRead";

	/**
	 * These are paging parameter names. No address here embeds them, so callers add pageNo and
	 * pageSize themselves.
	 */
	public static final String ID_PAGENO = "pageNo";
	public static final String ID_PAGESIZE = "pageSize";

	/**
	 * This stays null until the first getInstance call.
	 */
	private static BabyApi instance = null;

	/**
	 * The first call creates the instance and later calls return that same object. The Context
	 * passed on later calls is ignored, so the first caller's Context is the one kept.
	 */
	public final static BabyApi getInstance(Context mContext) {
		if (instance == null) {
			instance = new BabyApi(mContext);
		}
		return instance;
	}

	/**
	 * The constructor is public, so code may also build separate instances that getInstance does
	 * not hand out.
	 */
	public BabyApi(Context mContext) {
		this.mContext = mContext;
	}

	// 新浪登录返回id 根据ID获取用户信息
	public static final String UIDurl_SINA = "https://api.weibo.com/2/users/show.json";
	// 图片
	public static final String[] Picurl = {
			"http://www.m1905.com/uploadfile/2008/0908/0731314418798.jpg",
			"http://eimgn.jiatx.com/news/2011_01/05/jiatx/1294223679027_000.jpg" };

	public static final String Imgurl = "http://www.xbsb.com.cn/site1/xbsb/res/1/20100825/76831282674166046.jpg";
	public static final String DYNAMIC_NEWS = BASEURL + "/mobile/news";// 最新动态
	public static final String DYNAMIC_HOT = BASEURL + "/mobile/similarities";// 热门推荐
	/**
	 * Login and registration go to the user-center host under "/openmobile", not to the app host.
	 */
	public static final String LGurl = USERCENTER + "/openmobile/user/login"; // 登陆
	public static final String REurl = USERCENTER + "/openmobile/user/regist";// 注册
	public static final String UIDurl = BASEURL + "/mobile/user" + buildParams(ID_USER); // 用户信息
	public static final String FVurl = BASEURL + "/mobile/user/favor" + buildParams(ID_USER);
																				
	public static final String ATTENTION_TIMELINES = BASEURL
			+ "/mobile/attention/timelines"; // 宝宝信息 关注宝宝列表
	public static final String ATTENTION_TIMELINES_SEARCH = BASEURL
			+ "/mobile/timeline/search"; // 关注宝宝中搜索宝宝
	public static final String COVORPHOTO_MODIFY = BASEURL
			+ "/mobile/timeline/cover";// 修改封面头像
	/**
	 * This ends in "?tid=", the timeline id parameter, rather than "?uid="; the id value goes
	 * right after the equals sign.
	 */
	public static final String TIMELINE_INFO = BASEURL + "/mobile/timeline" + buildParams(ID_TIMELINE);// 宝宝信息
																								
	public static final String TIMELINE_MODIFY = BASEURL + "/mobile/timeline/modify2";// 修改宝宝
																							
	public static final String ATTENTION_USERS = BASEURL
			+ "/mobile/attention/users"; // 用户信息 用户关注的列表
	/**
	 * These three user-scoped timeline addresses each end in "?uid=". Any further parameter must
	 * be joined with "&", since the "?" is already present.
	 */
	public static final String RECOMMEND_TIMELINE_LIST = BASEURL
			+ "/mobile/timeline/recommend" + buildParams(ID_USER);// 推荐的宝宝
	public static final String ATTENTION_TIMELINE_LIST = BASEURL
			+ "/mobile/user/attention" + buildParams(ID_USER);// 关注的宝宝
	public static final String ATTENTION_TIMELINE = BASEURL
			+ "/mobile/timeline/attention" + buildParams(ID_USER);// 关注一个宝宝
	public static final String SYSTEM_BRISANIA_SAID = BASEURL
			+ "/mobile/systembaby";
	public static final String ATTENTION_APPLY = BASEURL
			+ "/mobile/attention/apply";// 关注平台按钮操作
	public static final String ATTENTION_CHECK = BASEURL
			+ "/mobile/attention/check"; // 关注平台按钮查看状态
	public static final String ATTENTION_ACCEPT = BASEURL
			+ "/mobile/attention/accept"; // 关注平台接受
	public static final String ATTENTION_IGNORE = BASEURL
			+ "/mobile/attention/ignore"; // 拒绝
	public static final String LANBAOSHUO_NEW = BASEURL
			+ "/mobile/lanbaoobook/new";
	public static final String LANBAOSHUO_LIST = BASEURL
			+ "/mobile/lanbaoobook/list";
	public static final String LANBAOSHUO_CONTENT = BASEURL
			+ "/mobile/lanbaoobook/content";

	// 好友 家庭
	public static final String FAMILYLIST = BASEURL + "/mobile/family"
			+ buildParams(ID_USER);// 家庭列表 get 用户id
	/**
	 * Like FAMILYLIST, this ends in "?uid=", so the user id is appended as is.
	 */
	public static final String FRIEND_FRIENDS = BASEURL + "/mobile/friends"
			+ buildParams(ID_USER);// 好友列表 get 用户id
	public static final String FRIEND_INVITE = BASEURL + "/mobile/friend/invite";// 邀请好友
	public static final String FRIEND_IGNORE = BASEURL
			+ "/mobile/friend/ignore";// 拒绝
	public static final String FRIEND_ACCEPT = BASEURL + "/mobile/friend/accept";// 同意
	/**
	 * Friend search and recommendation use the user-center host, while invite, accept and ignore
	 * above use the app host.
	 */
	public static final String FRIEND_SEARCH = USERCENTER + "/mobile/user/search";
	public static final String FRIEND_RECOMMEND = USERCENTER
			+ "/mobile/user/recommend";
	public static final String FAMILY_APPLY = BASEURL + "/mobile/family/apply";// 申请加入某个家庭
	public static final String FAMILY_ACCEPT = BASEURL
			+ "/mobile/family/accept";// 同意申请某个家庭
	public static final String FAMILY_IGNORE = BASEURL
			+ "/mobile/family/ignore";// 拒绝申请某个家庭
	/**
	 * This ends in "?fid=", so the family id is appended; with fid 7 the address ends in
	 * "/mobile/family/delete?fid=7".
	 */
	public static final String FAMILY_DELETE = BASEURL
			+ "/mobile/family/delete" + buildParams(ID_FAMILY);// 解除某个家庭
	public static final String FAMILY_INVITE = BASEURL
			+ "/mobile/family/invite2";// 邀请家庭
	public static final String FAMILY_ROLE = BASEURL + "/mobile/family/role";// 家庭角色操作
	public static final String FAMILY_MEMBER = BASEURL
			+ "/mobile/family/members";// 家庭成员
	public static final String FAMILY_FAMILY = BASEURL
			+ "/mobile/family/unhandle";// 发现家庭
	public static final String FAMILY_TREND_NEW = BASEURL
			+ "/mobile/family/trend/new";// 家庭动态
	public static final String FAMILY_TREND_HISTORY = BASEURL
			+ "/mobile/family/trend/history";// 家庭动态历史记录
	public static final String FAMILY_CHAT_NEW = BASEURL
			+ "/mobile/family/chat/new";// 家庭聊天新消息
	public static final String FAMILY_CHAT_HISTORY = BASEURL
			+ "/mobile/family/chat/history";// 家庭聊天历史消息
	public static final String FAMILY_CHAT_SEND = BASEURL
			+ "/mobile/family/chat/send";// 家庭聊天发送

	// 相册
	public static final String PHOTO_ALBUM = BASEURL + "/mobile/album"; // 相册各目录数据
																		// POST
																		// mCirclePhotoId&pageNo&pageSize
	public static final String PHOTO_ALBUM_MONTH = BASEURL + "/mobile/album/month";
	public static final String PHOTO_CREATE = BASEURL + "/mobile/album/upload"; // 多张图片上传
	public static final String PHOTO_MODIFY = BASEURL + "/mobile/album/mCirclePhoto/modify"; // 修改点
	// 日记
	public static final String DYurl = BASEURL + "/mobile/friends/news";// 动态 post/get Post
																	// page&sort&type
	private static final String DYNeiborurl = BASEURL + "/mobile/neighbours/news";
	public static final String DIARYurl = BASEURL + "/mobile/timeline/diary"; // 宝宝日记
																			// Post
																			// tid
																			// page
																			// sort
																			// pages
																			
	public static final String DIARYurlFres = BASEURL + "/mobile/timeline/diary/new"; // 宝宝日记刷新
	/**
	 * This ends with a slash rather than a query prefix, so anything appended becomes a path
	 * segment.
	 */
	public static final String CHurl = BASEURL + "/mobile/post/"; // 话题页创建
																		// Post
																		// id
																		// pageNo
																		// pageSize
																		
	public static final String CCurl = BASEURL + "/mobile/subscribe" + buildParams(ID_USER); // 我的订阅
																							// get
																							
	public static final String CFurl = BASEURL + "/mobile/favor/create"; // 话题页点赞
																			// Post
																			// pid
																			// post
																			// value
																			
	public static final String CXurl = BASEURL + "/mobile/postView" + buildParams(ID_POST); // 话题页正文信息
																									// get
																									// 话题ID
																									
	public static final String DVurl = BASEURL + "/mobile/diary" + buildParams(ID_DIARY);// 日记详情

	public static final String DLCurl = BASEURL + "/mobile/diary/favor";// 日记点赞
																			// Post
																			// pid

	public static final String TDCurl = BASEURL + "/mobile/diary/comment";// 日记评论

	/**
	 * The same "/mobile/diary/create" address is also exposed below as PERMISSION_SAVE.
	 */
	public static final String DRurl = BASEURL + "/mobile/diary/create";// 日记发表
																		// Post
																		// uid
																		// tid
																		// nickname
																		// content
																		// pictures
																		// 日页图片地址
																		// soundUrl
																		// soundLength
																		// diaryTime
																		// isPublic
																		// 1
																		// isFriend
																		// 1
																		// isFamily
																		// 1
	public static final String DRurl_2 = BASEURL + "/mobile/diary/create2";// 日记发表
																			// Post
																			// uid
																			// tid
																			// nickname
																			// content
																			// pictures
																			// 日页图片地址
																			// soundUrl
																			// soundLength
																			// diaryTime
																			// isPublic
																			// 1
																			// isFriend
																			// 1
																			// isFamily
																			// 1
																			// DiaryAlbum
	public static final String DRopenurl = BASEURL + "/mobile/diary/openurl";// 日记发表
																				// Post
																	
																				
	public static final String mutipicsDiray = BASEURL + "/mobile/diary/create/mutipics";// 日记发表
	// 用户中心
	public static final String USER_MODIFY = BASEURL + "/mobile/user/modify";// 修改状态
																	// bind
																	// form?type=add
	public static final String USER_BIND_OLD = USERCENTER
			+ "/openmobile/user/binding"; // 绑定其他授权关系
	/**
	 * This resolves to exactly the same address as USER_BIND_OLD.
	 */
	public static final String USER_BIND_NEW = USERCENTER
			+ "/openmobile/user/binding"; // 绑定其他第三方关系
	private static final String USER_MODIFY_LOCATION = BASEURL + "/mobile/user/local/modify";
	/**
	 * Password change and verify sit on the user-center host under "/mobile", not "/openmobile".
	 */
	public static final String PASSWORD_MODIFY = USERCENTER + "/mobile/user/password/modify";// 修改密码
	public static final String PASSWORD_VERIFY = USERCENTER + "/mobile/verify/password";// 密码验证
	public static final String SENDSMS = USERCENTER + "/openmobile/user/binding/openobile/sms/send";// 发送手机校验
	public static final String SMS_VERIFY = USERCENTER
			+ "/openmobile/sms/send";// post mobile
															
	/**
	 * This ends in "?account=", built from ID_ACCOUNT rather than ID_EMAIL, so the value to check
	 * is passed under the account key.
	 */
	public static final String REGISTE_EMAIL = USERCENTER + "/openmobile/verify/account"
			+ buildParams(ID_ACCOUNT); // get 邮箱
	/**
	 * This ends in "?nickname=". buildParams adds only "?", the name and "=", and nothing here
	 * encodes the value appended after it.
	 */
	public static final String REGISTE_NICKNAME = USERCENTER
			+ "/openmobile/verify/nickname" + buildParams(ID_NICKNAME); // get
																		// 昵称
	public static final String PERSONAL_PROFILE = USERCENTER + "/mobile/user/profile";// 获取
																				// get
																				// uid
	public static final String PERSONAL_PROFILE_MODIFY = USERCENTER + "/mobile/user/profile/modify";
	public static final String PERSONAL_GRAVATAR_MODIFY = USERCENTER + "/mobile/user/gravatar/modify";
	public static final String SEND_LETTER = BASEURL
			+ "/mobile/inbox/send";// 发送私信
	/**
	 * The inbox addresses from here through READ_LETTER all end in "?uid=".
	 */
	public static final String LETTER_URL = BASEURL
			+ "/mobile/inbox" + buildParams(ID_USER);// 获取私信 get uid
	public static final String LETTER_HISTORY_URL = BASEURL
			+ "/mobile/inbox/history" + buildParams(ID_USER);
	public static final String LETTER_UNREAD_URL = BASEURL
			+ "/mobile/inbox/unread/count" + buildParams(ID_USER);
	public static final String READ_LETTER = BASEURL
			+ "/mobile/inbox/read" + buildParams(ID_USER);
	/**
	 * MESSAGE_URL and MESSAGE_HIS_URL also end in "?uid=".
	 */
	public static final String MESSAGE_URL = BASEURL
			+ "/mobile/message/check" + buildParams(ID_USER);// 获取消息 get uid
	public static final String MESSAGE_HIS_URL = BASEURL
			+ "/mobile/message/list" + buildParams(ID_USER);// 消息历史
	public static final String TIMELINE_MENU = BASEURL
			+ "/mobile/timeline/menu" + buildParams(ID_USER);// 获取宝宝 get
																		// uid

	// 轻芒果
	public static final String ATTENTION_RECOMMEND_TIMELINE = BASEURL
			+ "/mobile/attention/recommend" + buildParams(ID_USER);// 轻芒果界面 get
																	// uid
																	
	// 小活动
	public static final String ACTIVITY = BASEURL
			+ "/mobile/activity";
	public static final String ACTIVITY_CREATE = BASEURL
			+ "/mobile/activity/create";
	public static final String ACTIVITY_VACCINE = BASEURL
			+ "/mobile/activity/check";
	// 提醒设置
	public static final String SETTING_EXCUTE = BASEURL + "/mobile/alert/setting";// 提醒设置
																			// get
																			// uid
																			// type
	public static final String SETTING_SAVE = BASEURL + "/mobile/alert/setting/modify";// 提醒保存

	public static final String AFurl = BASEURL + "/mobile/family/add";// 加入
	// 创建
	public static final String SOUND_CREATE = BASEURL + "/mobile/sound/upload";

	// 相关 get timelineid
	public static final String SAMEAGE_TIMELINE = BASEURL + "/mobile/timeline/sameage";
	//注册验证
	public static final String TIME_VERIFY = BASEURL + "/mobile/system/date";
	/**
	 * These "/openmobile" paths are on the app host, unlike login and registration, which use the
	 * user-center host.
	 */
	public static final String VERSION_VERIFY = BASEURL + "/openmobile/version/update";
	
	public static final String PASSWORD_FORGET= BASEURL + "/openmobile/password/forget";
	
	//公开
	public static final String DIARY_OPEN = BASEURL+"/openmobile/open/diarylist";
	
	/**
	 * These are two distinct paths, "/mobile/diary/album" here and "/mobile/album/diary" below;
	 * only the word order differs.
	 */
	public static final String DIARY_PICUTRES = BASEURL+"/mobile/diary/album";
	public static final String DIARY_PICUTRES_OTH = BASEURL+"/mobile/album/diary";
	/**
	 * This ends in "?did="; for example, diary id 9 gives ".../openmobile/open/diary?did=9".
	 */
	public static final String DIARY_OPEN_DETAIL = BASEURL+"/openmobile/open/diary" + buildParams(ID_DIARY);
	
	// 权限设置保存
	public static final String PERMISSION_SAVE = BASEURL
			+ "/mobile/diary/create";
	public static final String PERMISSION_FAMILY = BASEURL
			+ "/mobile/diary/family";
	public static final String PERMISSION_FRIEND = BASEURL
			+ "/mobile/diary/friends";

	public static final String PERSONAL_DIARY = BASEURL
			+ "/mobile/user/diary";
	public static final String PERSONAL_RELATION = BASEURL
			+ "/mobile/user/relation";
	

	//日记配图
	public static final String DirayPhoto = BASEURL+"/mobile/diary/picture/upload";
	
	//故事
	public static final String LANBAOFM_CATEGORY = BASEURL+"/mobile/radio/category";
	public static final String LANBAOFM_CATEGORY_LIST = BASEURL+"/mobile/radio/category/list";
	public static final String ACTION_LANBAO_FAVOR = BASEURL+"/mobile/radio/favor";
	public static final String LANBAO_FAMILY_FAVOR_LIST = BASEURL+"/mobile/family/favor/list";
	
	//歌曲
	public static final String LANBAOOSONG_LIST = BASEURL+"/mobile/song/list";
	public static final String ACTION_BRISANIA_FAVOR_SONG = BASEURL+"/mobile/song/favor";
	
	// 生成 "?参数名=" 形式的查询串前缀
	private static String buildParams(String idDiary) {
		// This returns "?" + name + "=", so "fid" gives "?fid=". The argument can be any key,
		// whatever the parameter is called. The method is static so that static field initializers
		// can call it before any instance exists.
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		sb.append(idDiary);
		sb.append("=");
		return sb.toString();
	}

	/**
	 * This replaces both access values at once; passing null clears them.
	 */
	public void setAccess(String access, String access_code) {
		this.access = access;
		this.access_code = access_code;
	}

	/**
	 * Codes start at 1, so a default int 0 matches none of them. Codes 3 and 4 are the pending
	 * counterparts of 1 and 2.
	 */
	public static final int RELATION_FAMILY = 1;// 家人
	public static final int RELATION_FRIEND = 2;// 朋友
	public static final int RELATION_FAMILY_AWAIT = 3;// 家人对方等待验证
	public static final int RELATION_FRIEND_AWAIT = 4;// 朋友对方等待验证
	public static final int RELATION_SOMEBODY = 5;
}
