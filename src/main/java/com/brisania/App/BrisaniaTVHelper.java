/*
 * Holds process-wide screen metrics, a handler on the UI thread, and factories for colors and
 * drawables that change with view state. initAppInfo takes an activity and fills the static
 * fields: screen size, density, orientation and scaleFactor. It also records the calling thread
 * and a Handler bound to it. The unit conversions, displayWidth and BrisaniaRunnable all read
 * those statics, so they depend on initAppInfo having run first. The selector builders parse color
 * strings or load drawable resources into StateListDrawable or ColorStateList tables; in those
 * tables the first matching state entry wins, so entry order decides what is shown.
 */
package com.brisania.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brisania.common.DebugConfig;
import com.brisania.http.BrisaniaApi;

import org.springframework.http.HttpHeaders;

public class BrisaniaTVHelper extends Application{

	public static final String USERCENTER = "http://ucenter.example";
	public static final String BASEURL = "http://www.mainsite.example";
	/**
	 * Set by initAppInfo to the activity passed in, and kept until the next call; BrisaniaToast
	 * shows its toasts against this activity.
	 */
	public static Activity CurrentActivity;
	
	public static final int SCREEN_ORIENTATION_VERTICAL=1;
	public static final int SCREEN_ORIENTATION_HORIZONTAL=2;
	
	/**
	 * Pixel size of the default display, zero until initAppInfo runs; screenOrientation and
	 * displayWidth derive from these two values.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenOrientation;	
	/**
	 * Zero until initAppInfo runs; the dp and sp conversions replace a zero here with
	 * defaultDensity and write that value back into the field.
	 */
	public static float density = 0.0f;
	public static float scaledDensity = 0.0f;
	public static int densityDpi = 0;
	
	/**
	 * Bound to the thread that ran initAppInfo and null before that call, so both BrisaniaRunnable
	 * overloads need initAppInfo first.
	 */
	public static Handler mainHandler;
	private static long MainThreadID;

	/**
	 * Portrait reference layout in pixels; scaleFactor measures the real screen against it.
	 */
	public static final int designWidth = 480;
	public static final int designHight = 800;
	/**
	 * Zero until initAppInfo runs, so every conversion below returns 0 before that call.
	 */
	public static float scaleFactor; 	
	
	public static boolean addShare = true;
	public static String shareType = "qzone|tencent|mms|sina";
	
	/**
	 * Points to the same HttpHeaders object BrisaniaApi held when this class was initialized;
	 * changes to that object show here, but a later reassignment of BrisaniaApi.requestHeaders
	 * does not.
	 */
	public static HttpHeaders requestHeaders = BrisaniaApi.requestHeaders;
	
	
	/**
	 * Scales a design-size pixel value to the screen: with scaleFactor 1.5, 100 becomes 150.
	 */
	public static int px2dim(float pxValue) {
		return Math.round(pxValue * scaleFactor);
	}
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
    }
	
	/**
	 * Meant to run on the UI thread before the other static helpers; calling it again overwrites
	 * every field, including the recorded thread and handler.
	 */
	public static void initAppInfo(Activity activity){
		
		CurrentActivity = activity;
		// Recorded so BrisaniaRunnable can tell whether it is already on this thread.
		MainThreadID = Thread.currentThread().getId();
		// A no-argument Handler binds to the current thread's Looper, so this thread must have
		// one, as the UI thread does.
		mainHandler = new Handler();
		 
		DisplayMetrics dm =new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		if(DebugConfig.debug) Log.v("QiLog","BrisaniaHelper.initAppInfo screenWidth ~~~ "+screenWidth);
		if(DebugConfig.debug) Log.v("QiLog","BrisaniaHelper.initAppInfo screenHeight ~~~ "+screenHeight);
		
		
		density  = dm.density;
		densityDpi = dm.densityDpi;
		
		if(DebugConfig.debug) Log.v("QiLog","BrisaniaHelper.initAppInfo densityDpi&density ~~~ "+densityDpi+"&"+density);
		scaledDensity = dm.scaledDensity;
		
		// A square screen counts as horizontal, because only a strictly taller screen is vertical.
		screenOrientation = (screenHeight > screenWidth)?SCREEN_ORIENTATION_VERTICAL:SCREEN_ORIENTATION_HORIZONTAL;
		
		// scale relative to the 480x800 design size, limited by the tighter dimension
		float mScale = Math.min((float)screenHeight / (float)designHight, (float)screenWidth / (float)designWidth); 
		// A 720x1280 screen gives min(1280/800, 720/480) = min(1.6, 1.5) = 1.5; landscape 1280x720
		// gives min(0.9, 2.67) = 0.9. The fallback to 1 covers a display reporting zero size,
		// which would otherwise zero every conversion.
		if(mScale == 0.0f) mScale = 1.0f;
		scaleFactor = mScale;
		
		if(DebugConfig.debug) Log.v("QiLog","com.meet.brisania.BrisaniaHelper.initAppInfo scaleFactor ~~~ "+scaleFactor);	
	}
		
	/**
	 * Used in place of a density or scaledDensity that is still zero.
	 */
	private static float defaultDensity = 1.5f;
	
	/**
	 * Divides by density, then multiplies by scaleFactor: with density 2.0 and scaleFactor 1.5, 30
	 * px gives round(22.5) = 23.
	 */
	public static int px2dip(float pxValue) {
		density = (density == 0)?defaultDensity : density;
		return Math.round(pxValue / density * scaleFactor);
	}

	/**
	 * Multiplies by both density and scaleFactor: 10 dp at density 2.0 and scaleFactor 1.5 gives
	 * 30 px.
	 */
	public static int dip2px(float dipValue) {
		density = (density == 0)?defaultDensity : density;
		return Math.round(dipValue * density * scaleFactor);
	}
	
	/**
	 * Same steps as px2dip, but uses scaledDensity, which also follows the user's font-size
	 * setting.
	 */
	public static int px2sp(float pxValue) {
		scaledDensity = (scaledDensity == 0)?defaultDensity : scaledDensity;
		return Math.round(pxValue / scaledDensity * scaleFactor);
	}

	/**
	 * 12 sp with scaledDensity 2.0 and scaleFactor 0.9 gives round(21.6) = 22 px.
	 */
	public static int sp2px(float spValue) {
		scaledDensity = (scaledDensity == 0)?defaultDensity : scaledDensity;
		return Math.round(spValue * scaledDensity * scaleFactor);
	}
	
	/**
	 * requestWindowFeature must be called before the activity sets its content view, or the
	 * platform throws, so call this early in onCreate.
	 */
	public static void setFullScreen(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Routes through BrisaniaRunnable so the toast is created on the initialized thread even when
	 * called from a worker thread.
	 */
	protected void BrisaniaToast(final String message) {
		Runnable ToastRunnable = new Runnable(){
			@Override
			public void run() {
				Toast.makeText(CurrentActivity, message, Toast.LENGTH_LONG).show();
			}			
		};
		BrisaniaRunnable(ToastRunnable);
	}	

	/**
	 * Always posts, even from the main thread; delayMillis is counted in milliseconds from now.
	 */
	protected void BrisaniaRunnable(Runnable nowRun, long delayMillis){
		mainHandler.postDelayed(nowRun, delayMillis);
	}
	
	/**
	 * On the thread recorded by initAppInfo the runnable runs at once, synchronously; from any
	 * other thread it is queued and runs later.
	 */
	public static void BrisaniaRunnable(Runnable nowRun){
		if(MainThreadID == Thread.currentThread().getId()) nowRun.run();
		else mainHandler.post(nowRun);
	}
	
	/**
	 * Pressed, focused and selected map to change. The empty state set matches anything, so it
	 * must stay last as the fallback to normal. Color.parseColor throws IllegalArgumentException
	 * on an unrecognized string.
	 */
	public static ColorStateList BrisaniaColorList(String change,String normal){
		int[] colors = new int[]{
				Color.parseColor(change),
				Color.parseColor(change),
				Color.parseColor(change),
				Color.parseColor(normal)
				};
		int[][] states = new int[4][];
		states[0] = new int[]{android.R.attr.state_pressed};
		states[1] = new int[]{android.R.attr.state_focused};
		states[2] = new int[]{android.R.attr.state_selected};
		states[3] = new int[]{};
		return new ColorStateList(states, colors);
	}	
	
	/**
	 * The first matching entry wins: any state that is not pressed hits the first entry and shows
	 * normal, and a pressed state hits the second and shows change.
	 */
	public static StateListDrawable BrisaniaColorSelector(String change,String normal){
        ColorDrawable changeColor = new ColorDrawable(Color.parseColor(change));
        ColorDrawable normalColor = new ColorDrawable(Color.parseColor(normal));
        
        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[] { -android.R.attr.state_pressed }, normalColor);
        mStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, changeColor);
        mStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, changeColor);
        mStateListDrawable.addState(new int[] {}, normalColor);
        return mStateListDrawable;
	}
	
	/**
	 * Focused, selected or checked show change. Any state left over is unchecked, so the -checked
	 * entry catches the rest with normal.
	 */
	public static StateListDrawable BrisaniaFocusedDrawableList(Context mContext,int change,int normal){
		Drawable selectedDrawable = mContext.getResources().getDrawable(change);
        Drawable normalDrawable = mContext.getResources().getDrawable(normal);
		int checked = android.R.attr.state_checked;
		int selected = android.R.attr.state_selected;
		int focued = android.R.attr.state_focused;
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {focued }, selectedDrawable);
        stateListDrawable.addState(new int[] {selected }, selectedDrawable);
        stateListDrawable.addState(new int[] {checked}, selectedDrawable);
        stateListDrawable.addState(new int[] {-checked}, normalDrawable);
        return stateListDrawable;
	}

	
	/**
	 * The local named checked holds state_focused. Focused or selected shows change, pressed
	 * without focus also shows change, and the empty entry gives normal for everything else.
	 */
	public static StateListDrawable BrisaniaShapeDrawableList(Drawable change,Drawable normal){
			
		int pressed = android.R.attr.state_pressed;
		int checked = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
		
		StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {checked }, change);
        stateListDrawable.addState(new int[] {selected }, change);
        stateListDrawable.addState(new int[] {pressed,-checked}, change);
        stateListDrawable.addState(new int[] {}, normal);
		return stateListDrawable;
	}
	
	/**
	 * Same state table as BrisaniaShapeDrawableList, built from two solid GradientDrawables parsed
	 * from the color strings.
	 */
	public static StateListDrawable BrisaniaShapeColorList(String change,String normal){
		GradientDrawable shapeChange = new GradientDrawable(); 
		shapeChange.setColor(Color.parseColor(change));
		GradientDrawable shapeNormal = new GradientDrawable();
		shapeNormal.setColor(Color.parseColor(normal));
		
		StateListDrawable stateListDrawable = new StateListDrawable();
		int pressed = android.R.attr.state_pressed;
		int checked = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
		
        stateListDrawable.addState(new int[] {checked }, shapeChange);
        stateListDrawable.addState(new int[] {selected }, shapeChange);
        stateListDrawable.addState(new int[] {pressed,-checked}, shapeChange);
        stateListDrawable.addState(new int[] {}, shapeNormal);
		return stateListDrawable;
	}
	
	/**
	 * mCornerRadius is in pixels and applies to all four corners of both shapes.
	 */
	public static StateListDrawable BrisaniaRoundShapeColorSelector(String change,String normal,int mCornerRadius){

        GradientDrawable shapeChange = new GradientDrawable();
        shapeChange.setColor(Color.parseColor(change));
        shapeChange.setCornerRadius(mCornerRadius);
        
        GradientDrawable shapeNormal = new GradientDrawable();
        shapeNormal.setCornerRadius(mCornerRadius);
        shapeNormal.setColor(Color.parseColor(normal));
        
        StateListDrawable stateListDrawable = new StateListDrawable();
		int pressed = android.R.attr.state_pressed;
		int checked = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
		
        stateListDrawable.addState(new int[] {checked }, shapeChange);
        stateListDrawable.addState(new int[] {selected }, shapeChange);
        stateListDrawable.addState(new int[] {pressed,-checked}, shapeChange);
        stateListDrawable.addState(new int[] {}, shapeNormal);
		return stateListDrawable;
	}
	

	/**
	 * RadiusArray holds eight values, an x and a y radius for each corner, starting top-left and
	 * going clockwise; both shapes get the same array.
	 */
	public static StateListDrawable BrisaniaRadiiShapeColorSelector(String change,String normal,float[] RadiusArray){

        GradientDrawable shapeChange = new GradientDrawable();
        shapeChange.setColor(Color.parseColor(change));
        shapeChange.setCornerRadii(RadiusArray);
        
        GradientDrawable shapeNormal = new GradientDrawable();
        shapeNormal.setCornerRadii(RadiusArray);
        shapeNormal.setColor(Color.parseColor(normal));

        StateListDrawable stateListDrawable = new StateListDrawable();
		int pressed = android.R.attr.state_pressed;
		int checked = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
		
        stateListDrawable.addState(new int[] {checked }, shapeChange);
        stateListDrawable.addState(new int[] {selected }, shapeChange);
        stateListDrawable.addState(new int[] {pressed,-checked}, shapeChange);
        stateListDrawable.addState(new int[] {}, shapeNormal);
		return stateListDrawable;
	}
	
	/**
	 * A single rounded shape with no state table; the radius is in pixels.
	 */
	public static GradientDrawable BrisaniaRoundShape(String ColorString,int mCornerRadius){
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setCornerRadius(mCornerRadius);
        mGradientDrawable.setColor(Color.parseColor(ColorString));
        return mGradientDrawable;
	}
	
	public static GradientDrawable BrisaniaRadiiShape(String ColorString,float[] RadiusArray){
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setCornerRadii(RadiusArray);
        mGradientDrawable.setColor(Color.parseColor(ColorString));
        return mGradientDrawable;
	}
	
	/**
	 * Loads change three times, so the focused, selected and pressed entries each hold their own
	 * Drawable. Pressed matches only without focus, since focused is checked first.
	 */
	public static StateListDrawable BrisaniaDrawableList (Context mContext,int change,int normal){
		Drawable pressedDrawable = mContext.getResources().getDrawable(change);
		Drawable focusedDrawable = mContext.getResources().getDrawable(change);
		Drawable selectedDrawable = mContext.getResources().getDrawable(change);
        Drawable normalDrawable = mContext.getResources().getDrawable(normal);
		int pressed = android.R.attr.state_pressed;
		int focued = android.R.attr.state_focused;
		int selected = android.R.attr.state_selected;
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {focued }, focusedDrawable);
        stateListDrawable.addState(new int[] {selected }, selectedDrawable);
        stateListDrawable.addState(new int[] {pressed,-focued}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, normalDrawable);
        return stateListDrawable;
	}
	
	/**
	 * Selected or checked show change; any unchecked state shows normal.
	 */
	public static StateListDrawable BrisaniaCheckDrawableList (Context mContext,int change,int normal){
		Drawable selectedDrawable = mContext.getResources().getDrawable(change);
        Drawable normalDrawable = mContext.getResources().getDrawable(normal);
		int checked = android.R.attr.state_checked;
		int selected = android.R.attr.state_selected;
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {selected }, selectedDrawable);
        stateListDrawable.addState(new int[] {checked }, selectedDrawable);
        stateListDrawable.addState(new int[] {-checked}, normalDrawable);
        return stateListDrawable;
	}	
	
	/**
	 * In landscape, returns half the width capped by the height: 1280x720 gives min(640, 720) =
	 * 640. In portrait or square, returns the full width, such as 720.
	 */
	public static int displayWidth(){
		int splitSize = (screenWidth >screenHeight)?2:1;
		int diaplayWidth = (splitSize == 2)?Math.min(screenWidth/splitSize, screenHeight):screenWidth;
	    return diaplayWidth;
	}
	
	private boolean destroyed = false;
	
}
