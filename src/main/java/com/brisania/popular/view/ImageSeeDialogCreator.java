/*
 * Builds a full-screen dialog that shows one image from a URL in a zoomable PhotoView loaded
 * through Universal Image Loader. Each createDialog call inflates a new view and dialog and stores
 * them in the fields, replacing the earlier ones. The dialog is returned unshown, so the caller
 * must show it.
 */
package com.brisania.popular.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brisania.other.photoview.PhotoView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageSeeDialogCreator {

	private PhotoView iv_image_see;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Dialog dialog;
	private View view;
	private LayoutInflater inflater;

	public Dialog createDialog(Context context, String imageUrl) {
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_image_see, null);
		iv_image_see = (PhotoView) view.findViewById(R.id.iv_image_see);
		
		// imageloader 展示图片
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// Loading is asynchronous, so the image can appear after the dialog is already showing.
		imageLoader.displayImage(imageUrl, iv_image_see, options);
		// in activity:show full screen,no status view
		dialog = new Dialog(context, R.style.Image_see_dialog_theme);
		Window window = dialog.getWindow();
		// The fullscreen flag hides the status bar while the dialog is up; clearing the decor
		// padding lets the MATCH_PARENT width reach both screen edges.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Dims whatever is behind the dialog to 0.7.
		lp.dimAmount = 0.7f;
		lp.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(lp);
		// A tap outside the image area closes the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		return dialog;
	}
}
