/*
 * Converts sizes designed for a 720 by 1280 reference screen into pixel sizes for the device whose
 * height, width and scaled density are given to the constructor. Every conversion multiplies by
 * the ratio of a device dimension to the matching reference dimension in float, then truncates
 * toward zero to int; the text variant also divides by the stored density. The layout-params
 * helpers apply the same ratios to view sizes and margins, either by changing a view's existing
 * params or by building new RelativeLayout or LinearLayout params from a type string.
 */
package com.brisania.common;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public class Adjustment implements Serializable {
	int screenHeight;
	int screenWidth;
	float scaleddensity;
	/**
	 * Reference design size: widths scale by screenWidth/720 and heights by screenHeight/1280.
	 */
	private final int STANDARD_WIDTH = 720;
	private final int STANDARD_HEIGHT = 1280;
	public Adjustment(int screenHeight, int screenWidth,float scaleddensity){
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.scaleddensity = scaleddensity;
	}
	/**
	 * Scales by height, then divides by the stored density, turning the pixel size into a
	 * density-independent size. Example: height 1920, density 3.0, srcsize 30 gives 30*1920/1280 =
	 * 45, then 45/3 = 15.
	 */
	public int calculateCurrentTextSize(int srcsize){
		//Density-independent Pixels - an abstract unit that is based on the physical density of the screen
		int dstSize = (int)((float)srcsize * screenHeight/(float)STANDARD_HEIGHT / scaleddensity);
		return dstSize;
	}
	/**
	 * Same height-based scaling, but the result stays in pixels: 30 on a 1920-high screen gives
	 * 45.
	 */
	public int calculateCurrentTextSizePx(int srcsize){
		int dstSize = (int)((float)srcsize * screenHeight/(float)STANDARD_HEIGHT );
		return dstSize;
	}
	public int calculateCurrentNormalSizeViaHeight(int srcsize){
		int dstSize = (int)((float)srcsize * screenHeight/(float)STANDARD_HEIGHT);
		return dstSize;
	}
	/**
	 * Width-based pixel scaling; the cast truncates, so 5 on a 1080-wide screen gives 7.5 and then
	 * 7.
	 */
	public int calculateCurrentNormalSizeViaWidth(int srcsize){
		int dstSize = (int)((float)srcsize * screenWidth/(float)STANDARD_WIDTH);
		return dstSize;
	}
	/**
	 * Float form of the width scaling with no truncation: 5 on a 1080-wide screen stays 7.5.
	 */
	public float calculateCurrentNormalSizeViaWidthF(float srcsize){
		float dstSize = srcsize * screenWidth / (float) STANDARD_WIDTH;
		return dstSize;
	}
	
	/*
	 * 通过宽和高的数值设置lp
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaWH(View view, int srcwidth,int srcheight){
		// Changes the params object the view already holds, so the view must already have layout
		// params, for example from being inflated into a parent; the object returned is that same
		// instance.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT);
		lp.width = (int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH);
		return lp;
	}
	/*
	 * 通过宽和预设值设置lp
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaWAndWrapContentH(View view, int srcwidth){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Height is left to the content; only the width is scaled.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = (int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH);
		return lp;
	}
	/*
	 * 宽度直接使用传入值，高度按屏幕高度换算
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaInputW(View view, int relativewidth,int relativeheight){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int)((float)relativeheight * screenHeight/(float)STANDARD_HEIGHT);
		// Width is used as given, in pixels, with no scaling.
		lp.width = (int)(relativewidth);
		return lp;
	}
	public ViewGroup.LayoutParams getLayoutParamsViaW(View view, int srcwidth,int srcheight){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Both sides use the width ratio, which keeps the design's aspect ratio: 100 by 50 on a
		// 1080-wide screen becomes 150 by 75.
		lp.height = (int)((float)srcheight * screenWidth/(float)STANDARD_WIDTH);
		lp.width = (int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH);
		return lp;
	}
	public ViewGroup.LayoutParams getLayoutParamsViaH(View view, int srcwidth,int srcheight){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Both sides use the height ratio: 100 by 50 on a 1920-high screen becomes 150 by 75.
		lp.height = (int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT);
		lp.width = (int)((float)srcwidth * screenHeight/(float)STANDARD_HEIGHT);
		return lp;
	}
	public android.widget.RelativeLayout.LayoutParams getLayoutParamsForRlLayout(String type, int srcwidth,int srcheight,int left,int top,int right,int bottom){
		android.widget.RelativeLayout.LayoutParams lp = null;
		// The type string chooses how width and height are set; the comparisons are
		// case-sensitive, and only the listed values create params.
		if(type.equals("input")){
			lp = new android.widget.RelativeLayout.LayoutParams((int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH),
					(int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT));
		}else if(type.equals("match_parent")){
			lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		}else if(type.equals("wrap_content")){
			lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		}else if(type.equals("match_parent_h")){
			lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

		}else if(type.equals("just_input")){
			// "just_input" takes width and height as raw pixels, unscaled.
			lp = new android.widget.RelativeLayout.LayoutParams(srcwidth,
					srcheight);

		}else if(type.equals("match_parent_all")){
            lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

        }else if(type.equals("wrap_content_h")){
			lp = new android.widget.RelativeLayout.LayoutParams((int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH),
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		}else if(type.equals("input_via_h")){
			// "input_via_h" scales both sides by the height ratio.
			lp = new android.widget.RelativeLayout.LayoutParams((int)((float)srcwidth * screenHeight/(float)STANDARD_HEIGHT),
					(int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT));
		
		}
		// A value of -1 leaves that margin at its default. Any other value is scaled, left and
		// right by width and top and bottom by height. Example on 1080 by 1920: left 20 becomes 30
		// and top 20 becomes 30.
		if(left!=-1){
			lp.leftMargin = calculateCurrentNormalSizeViaWidth(left);
		}
		if(top != -1){
			lp.topMargin = calculateCurrentNormalSizeViaHeight(top);
		}
		if(right != -1){
			lp.rightMargin = calculateCurrentNormalSizeViaWidth(right);
		}
		if(bottom != -1){
			lp.bottomMargin = calculateCurrentNormalSizeViaHeight(bottom);
		}
		return lp;
	}
	/**
	 * Follows the same scheme as the RelativeLayout version but uses its own type names:
	 * "match_parent_w" here, and "input_viaheight" for height-based scaling of both sides.
	 */
	public android.widget.LinearLayout.LayoutParams getLayoutParamsForLLayout(String type, int srcwidth,int srcheight,int left,int top,int right,int bottom){
		android.widget.LinearLayout.LayoutParams lp = null;
		if(type.equals("input")){
			lp = new android.widget.LinearLayout.LayoutParams((int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH),
					(int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT));
		}else if(type.equals("match_parent_w")){
			lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		
		}else if(type.equals("wrap_content")){
			lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		}else if(type.equals("just_input")){
			lp = new android.widget.LinearLayout.LayoutParams(srcwidth, srcheight);
		}else if(type.equals("input_viaheight")){
			lp = new android.widget.LinearLayout.LayoutParams((int)((float)srcwidth * screenHeight/(float)STANDARD_HEIGHT),
					(int)((float)srcheight * screenHeight/(float)STANDARD_HEIGHT));
		}else if(type.equals("wrap_content_h")){
			lp = new android.widget.LinearLayout.LayoutParams((int)((float)srcwidth * screenWidth/(float)STANDARD_WIDTH),
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		// Margins follow the same -1 rule and the same width/height split as in the RelativeLayout
		// version.
		if(left!=-1){
			lp.leftMargin = calculateCurrentNormalSizeViaWidth(left);
		}
		if(top != -1){
			lp.topMargin = calculateCurrentNormalSizeViaHeight(top);
		}
		if(right != -1){
			lp.rightMargin = calculateCurrentNormalSizeViaWidth(right);
		}
		if(bottom != -1){
			lp.bottomMargin = calculateCurrentNormalSizeViaHeight(bottom);
		}
		return lp;
	}
}
