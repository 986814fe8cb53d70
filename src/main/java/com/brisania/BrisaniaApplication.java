/*
 * Sets up the process-wide services when Android creates the app: a crash handler, push messaging,
 * image loading, networking, analytics, location and a local database, in that order inside
 * onCreate. Static fields hold the database manager, four image display option sets and a disk
 * cache, so their getters return null until onCreate has reached the step that fills them. An
 * activity list kept through addActivity and removeActivity lets logout, exit and the crash
 * handler reach open screens. Location fixes are copied into shared fields of BrisaniaHelper, and
 * the database upgrade step rewrites cached upload rows so they survive a table rebuild.
 */
package com.brisania;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.brisania.App.ACache;
import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.commonsdk.UMConfigure;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class BrisaniaApplication extends Application {

	/** Held by this app alone (signature level): its receivers take only broadcasts the app itself sends. */
	public static final String BROADCAST_PERMISSION = "com.meet.baby.permission.BROADCAST";

	private static BrisaniaApplication instance;
	/**
	 * Open activities in the order they were added; the crash handler takes the last one that is
	 * not finishing as the screen in front.
	 */
	private List<Activity> mList = new LinkedList<>();
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;

	/**
	 * Set by createDB during onCreate, so it is null to anything that asks earlier.
	 */
	private static DbManager dbManager;
	/**
	 * These four option sets are built by initOptions, the last step of onCreate, so earlier
	 * callers get null.
	 */
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions localOptions;
	private static DisplayImageOptions options;
	private static DisplayImageOptions specialOptions;
	private static ACache mCache;
	private static Context mContext;

	public static DbManager getDbManager() {
		return dbManager;
	}

	public static DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}

	public static DisplayImageOptions getOptions() {
		return options;
	}

	public static DisplayImageOptions getLocalOptions() {
		return localOptions;
	}

	/**
	 * The framework-created application, assigned in onCreate.
	 */
	public synchronized static BrisaniaApplication getInstance() {
		// Normally onCreate has already stored the framework's object here; a call before that
		// builds a bare object with no base context, which onCreate then overwrites.
		if (instance == null) {
			instance = new BrisaniaApplication();
		}
		return instance;
	}

	public static ACache getCache() {
		// Built on first use from mContext, which onCreate assigns only after the image loader and
		// Volley are set up, so the first call must come after that.
		if (mCache == null)
			mCache = ACache.get(mContext, "Brisania");
		return mCache;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Has to run here, before onCreate, so classes kept in secondary dex files can be loaded
		// once onCreate starts.
		MultiDex.install(this);
	}

	/** The image loader that the older screens know as their bitmap utils. */
	public static ImageLoader getBitmapUtils() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getSpecialOptions() {
		return specialOptions;
	}

	public static void initImageLoader(Context context) {
		// LIFO order loads the most recently requested image first, so rows scrolled onto the
		// screen win over stale requests. With no disk cache given, the loader builds one under the
		// app's cache directory that keeps to the size cap 100 * 1024 * 1024 = 104857600 bytes and
		// 200 files at most.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(200)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context)).build();
		ImageLoader.getInstance().init(config);
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Finishes every tracked activity except those whose class is a superclass of, or the same as,
	 * LoginActivity. Each activity leaves mList when it is destroyed.
	 */
	public void logout() {
		for (Activity activity : mList) {
			if (activity != null
					&& (!activity.getClass()
							.isAssignableFrom(LoginActivity.class))) {
				activity.finish();
			}
		}
	}

	public void exit() {

		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The exit sits in finally so the process ends even when finishing an activity throws.
			System.exit(0);
		}

	}

	public void clearAllData(Context mContext) {
		// Resets only the two ids, through the caller's context rather than the stored one; the
		// no-argument form below clears these and the rest.
		PreferencesUtils.putLong(mContext, "uid", 0);
		PreferencesUtils.putLong(mContext, "tid", 0);
	}

	public void clearAllData() {
		// Keys are overwritten with 0, empty text or null rather than removed, while PublicType is
		// set to -2 and dbUpdateFlag to true instead of their zero values.
		PreferencesUtils.putLong(mContext, "uid", 0);
		PreferencesUtils.putLong(mContext, "tid", 0);
		PreferencesUtils.putString(mContext, "nickname", "");
		PreferencesUtils.putLong(mContext, "BAttachmentId", 0);
		PreferencesUtils.putString(mContext, "BAttachmentUrl", "");
		PreferencesUtils.putLong(mContext, "UAttachmentId", 0);
		PreferencesUtils.putString(mContext, "TimelineView", null);
		PreferencesUtils.putString(mContext, "TimelineViews", null);
		PreferencesUtils.putString(mContext, "UserView", null);
		PreferencesUtils.putString(mContext, "Ucenter-VerifyCode", null);
		PreferencesUtils.putString(mContext, "Ucenter-Code", null);
		PreferencesUtils.putString(mContext, "Access_code", null);
		PreferencesUtils.putString(mContext, "Access", null);
		PreferencesUtils.putInt(mContext, "PublicType", -2);
		PreferencesUtils.putBoolean(mContext, "dbUpdateFlag", true);
		PreferencesUtils.putString(mContext, "allBabyTid", "");
		PreferencesUtils.putString(mContext, "diaryDraft", "");
		PreferencesUtils.putString(mContext, "addresseeDraft", "");
		PreferencesUtils.putString(mContext, "phoneDraft", "");
		PreferencesUtils.putString(mContext, "addressDraft", "");
		PreferencesUtils.putString(mContext, "memoDraft", "");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops the image loader's bitmaps held in memory; files in the disk cache stay, so images
		// reload from disk instead of the network.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so getInstance hands back this object to anything the later setup steps
		// call.
		instance = this;
		// 崩溃时在前台界面上询问是否提交错误报告（对话框需要 Activity 和 Looper）
		// With no screen to ask on, the crash goes to the handler that was set before, which ends
		// the process.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				final StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// Scans the whole list and keeps the last activity not finishing, which by order
				// of adding is taken as the front screen.
				Activity front = null;
				for (Activity activity : mList) {
					if (!activity.isFinishing()) {
						front = activity;
					}
				}
				final Activity screen = front;
				// When a screen is found the earlier handler is not called, so it does not end the
				// process in that branch.
				if (screen != null) {
					new Thread() {
						@Override
						public void run() {
							// The new thread gets its own Looper for the report call; loop() then
							// blocks there and keeps the thread serving messages.
							Looper.prepare();
							BrisaniaMainActivity.sendAppCrashReport(screen, trace.toString());
							Looper.loop();
						}
					}.start();
				} else if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// mContext is assigned only after these two calls, so their setup must not reach getCache.
		initImageLoader(getApplicationContext());
		BrisaniaVolley.init(getApplicationContext());
		mContext = getApplicationContext();
		UMConfigure.init(this, 1, null);

		// 初始化定位
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener stops this client after the first fix whose coordinates are both nonzero.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		// Must come before createDB, since x.getDb works from the context that x.Ext.init stores.
		x.Ext.init(this);
		createDB();
		// Runs last, so the option getters return null to anything that ran earlier in onCreate.
		initOptions();
	}

	private void createDB() {
		DbManager.DaoConfig mConfig = new DbManager.DaoConfig()
				.setDbName("Brisania").setDbVersion(1)
				.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion,
							int newVersion) {
						// Rebuild the cache tables, keeping their saved rows
						try {
							TableEntity<UploadDiaryCache> mDiaryCache = db
									.getTable(UploadDiaryCache.class);
							// Each table is checked for existence before findAll, so a missing
							// table is dropped rather than queried.
							if (mDiaryCache != null
									&& mDiaryCache.tableIsExist()) {
								List<UploadDiaryCache> mUploadDiaryCacheList = db
										.findAll(UploadDiaryCache.class);
								if (mUploadDiaryCacheList != null
										&& mUploadDiaryCacheList.size() > 0) {
									for (int i = 0; i < mUploadDiaryCacheList
											.size(); i++) {
										String mPhotoPathString = mUploadDiaryCacheList
												.get(i).getmPhotoPathList();
										String[] mPhotoPathList = null;
										if (mPhotoPathString != null) {
											// Strips the outer brackets and splits on commas, the
											// reverse of Arrays.toString: "[90, 180]" becomes "90,
											// 180" and then {"90", " 180"}.
											mPhotoPathList = mPhotoPathString
													.substring(
															1,
															mPhotoPathString
																	.length() - 1)
													.split(",");
										}
										if (mPhotoPathList != null) {
											String mPhotoAngleString = mUploadDiaryCacheList
													.get(i)
													.getmPhotoAngleList();
											String[] mPhotoAngleList = null;
											if (mPhotoAngleString != null) {
												mPhotoAngleList = mPhotoAngleString
														.substring(
																1,
																mPhotoAngleString
																		.length() - 1)
														.split(",");
											}

											String mPhotoDateString = mUploadDiaryCacheList
													.get(i)
													.getmPhotoDateList();
											String[] mPhotoDateList = null;
											if (mPhotoDateString != null) {
												mPhotoDateList = mPhotoDateString
														.substring(
																1,
																mPhotoDateString
																		.length() - 1)
														.split(",");
											}
											for (int mPostPhoto = 0; mPostPhoto < mPhotoPathList.length; mPostPhoto++) {

												// Empty items and items reading null are left as
												// they are, and their angle and date are not parsed.
												if (mPhotoPathList[mPostPhoto] != null
														&& !mPhotoPathList[mPostPhoto]
																.isEmpty()
														&& !mPhotoPathList[mPostPhoto]
																.toString()
																.equalsIgnoreCase(
																		null)
														&& !mPhotoPathList[mPostPhoto]
																.toString()
																.equalsIgnoreCase(
																		"null")
														&& !mPhotoPathList[mPostPhoto]
																.equalsIgnoreCase("null")) {
													// Each kept path loses its first and last character
													// before the list is rebuilt.
													mPhotoPathList[mPostPhoto] = mPhotoPathList[mPostPhoto]
															.substring(
																	1,
																	mPhotoPathList[mPostPhoto]
																			.length() - 1);
													// Items after the first keep the space that follows
													// each comma, so they are trimmed before parsing. Any
													// other item that is not a plain number throws and
													// sends control to the catch below, skipping all later
													// tables.
													mPhotoAngleList[mPostPhoto] = Integer
															.valueOf(
																	mPhotoAngleList[mPostPhoto].trim())
															+ "";
													mPhotoDateList[mPostPhoto] = Long
															.valueOf(
																	mPhotoDateList[mPostPhoto].trim())
															+ "";
												}
											}

											// Arrays.toString joins with ", " inside brackets, so
											// angles {"90", "180"} are written back as "[90,
											// 180]", the form the split above reads; a null array
											// is written as the text null.
											mUploadDiaryCacheList.get(i)
													.setmPhotoAngleList(
															Arrays.toString(mPhotoAngleList));
											mUploadDiaryCacheList.get(i)
													.setmPhotoDateList(
															Arrays.toString(mPhotoDateList));
											mUploadDiaryCacheList.get(i)
													.setmPhotoPathList(
															Arrays.toString(mPhotoPathList));

										}
									}
									// Dropping and then saving rebuilds the table from the current
									// entity class with the rows read above; an empty or absent
									// table is only dropped.
									db.dropTable(UploadDiaryCache.class);
									db.save(mUploadDiaryCacheList);
								} else {
									db.dropTable(UploadDiaryCache.class);
								}
							} else {
								db.dropTable(UploadDiaryCache.class);
							}

							// Event and time-flow caches take the same drop-and-save path without
							// rewriting any field.
							TableEntity<UploadEventCache> mEventCache = db
									.getTable(UploadEventCache.class);
							if (mEventCache != null
									&& mEventCache.tableIsExist()) {
								List<UploadEventCache> mUploadCacheList = db
										.findAll(UploadEventCache.class);
								if (mUploadCacheList != null
										&& mUploadCacheList.size() > 0) {
									db.dropTable(UploadEventCache.class);
									db.save(mUploadCacheList);
								} else {
									db.dropTable(UploadEventCache.class);
								}
							} else {
								db.dropTable(UploadEventCache.class);
							}

							TableEntity<DBUnUploadTimeFlow> mTimeCache = db
									.getTable(DBUnUploadTimeFlow.class);
							if (mTimeCache != null
									&& mTimeCache.tableIsExist()) {
								List<DBUnUploadTimeFlow> mGalleryPickInfoList = db
										.findAll(DBUnUploadTimeFlow.class);
								if (mGalleryPickInfoList != null
										&& mGalleryPickInfoList.size() > 0) {
									db.dropTable(DBUnUploadTimeFlow.class);
									db.save(mGalleryPickInfoList);
								} else {
									db.dropTable(DBUnUploadTimeFlow.class);
								}
							} else {
								db.dropTable(DBUnUploadTimeFlow.class);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Sits after the try, so dbVersion becomes 2 in preferences even when a
						// table step threw.
						PreferencesUtils.putInt(getApplicationContext(),
								"dbVersion", 2);

					}
				});
		dbManager = x.getDb(mConfig);
	}

	private void initOptions() {
		// Resets the view before each load and shows no placeholder while loading; RGB_565 takes 2
		// bytes per pixel, so a 1000 by 1000 image needs 2000000 bytes against 4000000 in
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.cacheOnDisk(true).cacheInMemory(false).build();

		// Does not reset the view, but shows the default drawable while an image loads.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.defaultimg)
				.considerExifParams(true).cacheOnDisk(true).cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// NONE leaves the decoded image unscaled and ARGB_8888 keeps full color, so loads with
		// these options cost the most memory.
		specialOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.showImageOnLoading(R.drawable.defaultimg)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true)
				.cacheInMemory(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// IN_SAMPLE_INT shrinks only by a whole-number sample factor, without the exact rescale
		// that EXACTLY adds, and the view keeps its old image until the new one arrives.
		localOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(false).considerExifParams(true)
				.showImageOnLoading(R.drawable.defaultimg).cacheOnDisk(true)
				.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix overwrites the shared BrisaniaHelper fields, including a fix whose
			// coordinates are zero.
			BrisaniaHelper.longitude = location.getLongitude();
			BrisaniaHelper.latitude = location.getLatitude();
			BrisaniaHelper.city = location.getCity();
			// A fix with 0 longitude or 0 latitude leaves the client running for another try.
			if (location.getLongitude() != 0 && location.getLatitude() != 0)
				mLocationClient.stop();
		}
	}

}
