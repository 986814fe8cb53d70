/*
 * Binds a list of dated activity entries to rows showing year and month, day, an optional picture
 * and text, and opens the picture in a detail screen on tap. Entries flagged by isSql take their
 * picture from a local file path, which may be rotated. Other entries take it from a remote
 * attachment id. The text layout depends on whether a picture ended up visible, so the picture
 * branch must run before the content branch.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.ActivityView;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private List<ActivityView> activityInfos;
    private Context context;

    public EventAdapter(Context context, List<ActivityView> activityInfos,
                        ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.activityInfos = activityInfos;
    }

    @Override
    public int getCount() {
        return activityInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return activityInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActivityView activityInfo = activityInfos.get(position);
        // Formatters are created on each bind, and the same date fills both the year.month label
        // and the separate day label.
        viewHolder.tvTime.setText(new SimpleDateFormat("yyyy.MM").format(activityInfo.getActivityDate()));
        viewHolder.tvDay.setText(new SimpleDateFormat("dd").format(activityInfo.getActivityDate()));

        // For remote entries, a null or zero picture id means no picture. Otherwise the 300x300
        // download of that attachment id is shown with the default options.
        if (!activityInfo.isSql()) {
            Long picture = activityInfo.getActivityPicture();
            if (picture != null && picture != 0) {
                viewHolder.ivPic.setVisibility(View.VISIBLE);
                imageLoader.displayImage("http://www.babyapp.example/commons/attachment/download/" + picture
                        + "/300x300", viewHolder.ivPic,
                        BrisaniaApplication.getDefaultOptions());
            } else {
                viewHolder.ivPic.setVisibility(View.GONE);
            }
        } else {
            // For local entries, a null or empty path hides the picture; any other path is loaded
            // as a file URI.
            if (activityInfo.getActivityPicturePath() == null || activityInfo.getActivityPicturePath().isEmpty()) {
                viewHolder.ivPic.setVisibility(View.GONE);
            } else {
                viewHolder.ivPic.setVisibility(View.VISIBLE);
                // A non-zero angle needs its own options, whose post-processor rotates the decoded
                // bitmap by that angle. The options are rebuilt on each bind because the processor
                // captures this row's entry, and EXIF orientation is also applied.
                if (activityInfo.getActivityPictureAngle() != 0) {

                    DisplayImageOptions optionRight = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.defaultimg)
                            .showImageOnFail(R.drawable.defaultimg)
                            .cacheOnDisc(true).cacheInMemory(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .postProcessor(new BitmapProcessor() {
                                public Matrix matrix;

                                @Override
                                public Bitmap process(Bitmap bitmap) {
                                    // Rotation covers the full bitmap with filtering on, so a
                                    // 90-degree angle swaps width and height in the result.
                                    matrix = new Matrix();
                                    matrix.setRotate(activityInfo.getActivityPictureAngle());
                                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                            }).considerExifParams(true).build();
                    imageLoader.displayImage("file://" + activityInfo.getActivityPicturePath(), viewHolder.ivPic, optionRight);

                } else {
                    imageLoader.displayImage("file://" + activityInfo.getActivityPicturePath(), viewHolder.ivPic, BrisaniaApplication.getDefaultOptions());

                }
            }
        }

        // Without a picture, the content is always shown, pushed down by two blank lines. With a
        // picture, blank or whitespace-only content is hidden.
        if (viewHolder.ivPic.getVisibility() == View.GONE) {
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText("\n\n" + BrisaniaHelper.getHtmlText(activityInfo.getActivityContent()));
        } else {
            if (activityInfo.getActivityContent() == null || activityInfo.getActivityContent().trim().length() <= 0) {
                viewHolder.tvContent.setVisibility(View.GONE);
            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(BrisaniaHelper.getHtmlText(activityInfo.getActivityContent()));
            }
        }
        // The listener is replaced on each bind, so a recycled row opens the picture of its
        // current entry rather than the previous one.
        viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored, so a burst of taps opens a single detail screen.
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    ArrayList<String> pics = new ArrayList<String>();
                    // The detail screen gets a one-item list: either the local file URI or the
                    // remote download without the 300x300 suffix. Position 0 selects that single
                    // item.
                    if (activityInfo.isSql()) {
                        pics.add("file://" + activityInfo.getActivityPicturePath());
                    } else {
                        pics.add("http://www.babyapp.example/commons/attachment/download/"
                                + activityInfo.getActivityPicture());
                    }

                    if (pics.size() > 0) {
                        Intent intent = new Intent(context,
                                PicDetailActivity.class);
                        intent.putExtra("pics", pics);
                        intent.putExtra("position", 0);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvTime;
        private TextView tvContent;
        private TextView tvDay;
        private ImageView ivPic;
    }
}
