/*
 * Renders a baby book as page-curl textures. CurlView asks updatePage for each sheet, which takes
 * two consecutive view positions, inflates each through getView, adds shadow and background, and
 * snapshots it into a bitmap for the sheet's front or back. getView maps positions to a fixed
 * order: start, blank and title layouts, then content spreads holding two cells each, then a
 * QR-code layout and an end layout as the last two. The position being drawn and the cell being
 * filled travel through the pageIndex and itemIndex fields, so handlePage, handleTheme and
 * handleView work only inside the loops that set them. The constructor pads size so the position
 * count is even and every sheet has two sides.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.entity.BabyBookBaseInfo;
import com.brisania.entity.BabyBookCell;
import com.brisania.tool.DensityUtils;
import com.brisania.widgets.curl.CurlPage;
import com.brisania.widgets.curl.CurlView;
import com.meet.baby.R;

import java.util.List;

public class BabyBookDetailAdapterV2 implements CurlView.PageProvider {
    private Context context;

    private List<BabyBookCell> babyBookCells;
    private BabyBookBaseInfo babyBookBaseInfo;
    /**
     * Count that the position total is computed from; addData and picChange change the list but
     * never this value, so the page count stays what the constructor fixed.
     */
    private int size = 0;
    /**
     * When true, image cells whose delete flag is 2 show their tip text and icon.
     */
    private boolean isShowFlag;

    public BabyBookDetailAdapterV2(Context context, List<BabyBookCell> babyBookCells, BabyBookBaseInfo babyBookBaseInfo, int size, boolean isShowFlag) {
        this.context = context;
        this.babyBookCells = babyBookCells;
        this.babyBookBaseInfo = babyBookBaseInfo;
        this.size = size;
        this.isShowFlag = isShowFlag;
        // getCount may come out odd; adding 2 to size adds one position and makes it even.
        // Example: size 4 gives 2 + 5 = 7, odd, so size becomes 6 and getCount gives 3 + 5 = 8,
        // while size 5 gives 2 + 6 = 8 and is left alone.
        if (getCount() % 2 != 0) {
            this.size += 2;
        }
    }

    /**
     * Appends cells, but they are drawn only where existing content positions reach them, because
     * size is not updated.
     */
    public void addData(List<BabyBookCell> babyBookCells) {
        this.babyBookCells.addAll(babyBookCells);
    }

    /**
     * Replaces the cell at index i in place; the index must already exist in the list.
     */
    public void picChange(int i, BabyBookCell babyBookCell) {
        this.babyBookCells.set(i, babyBookCell);
    }

    public void setShowFlag(boolean isShowFlag) {
        this.isShowFlag = isShowFlag;
    }

    /**
     * Stores the theme on the shared base info object, from which backgrounds are read each time a
     * page is drawn.
     */
    public void setTheme(int theme) {
        babyBookBaseInfo.setTheme(theme);
    }

    /**
     * Five fixed positions (start, blank, title, QR code, end) plus one per two cells, rounded up:
     * size 6 gives 3 + 5 = 8 and size 7 gives 3 + 6 = 9.
     */
    public int getCount() {
        return size % 2 == 0 ? (size / 2) + 5 : (size / 2) + 6;
    }

    @Override
    public int getPageCount() {
        // Each curl sheet carries two positions, so the sheet count is half the position count,
        // rounded up; with the even count the constructor ensures, 8 positions give 4 sheets.
        int size = getCount() % 2 == 0 ? getCount() / 2 : (getCount() / 2) + 1;
        return size;
    }

    /**
     * Position currently being drawn; set by updatePage before each handlePage call and read by
     * handlePage and handleTheme.
     */
    private int pageIndex;

    @Override
    public void updatePage(CurlPage page, int width, int height, int index) {
        // Sheet index maps to positions 2·index on side 1 and 2·index + 1 on side 2, so sheet 1
        // draws the title page and the first content spread.
        int position0 = index * 2;
        for (int position = 0; position < 2; position++) {
            pageIndex = position0 + position;
            switch (position) {
                case 0:
                    handlePage(page, width, height, 1);
                    break;
                case 1:
                    handlePage(page, width, height, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks a layout by position and reuses convertView only when its tag holds the matching
     * holder type; a recycled view of another kind is replaced by a fresh inflation.
     */
    public View getView(int position, View convertView) {
        if (position == 0) {
            ViewHolderStart viewHolderStart;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderStart)) {
                viewHolderStart = new ViewHolderStart();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_start_v2, null);
                convertView.setTag(viewHolderStart);
            }
        } else if (position == 1) {
            ViewHolderBlank viewHolderBlank;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderBlank)) {
                viewHolderBlank = new ViewHolderBlank();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_blank, null);
                convertView.setTag(viewHolderBlank);
            }
        } else if (position == 2) {
            ViewHolderTitlePage viewHolderTitlePage;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderTitlePage)) {
                viewHolderTitlePage = new ViewHolderTitlePage();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_title_page, null);
                viewHolderTitlePage.tvBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
                convertView.setTag(viewHolderTitlePage);
            } else {
                viewHolderTitlePage = (ViewHolderTitlePage) convertView.getTag();
            }
            viewHolderTitlePage.tvBookName.setText(babyBookBaseInfo.getName() + "");
        } else if (position == getCount() - 1) {
            ViewHolderEnd viewHolderEnd;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderEnd)) {
                viewHolderEnd = new ViewHolderEnd();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_end_v2, null);
                convertView.setTag(viewHolderEnd);
            }
        } else if (position == getCount() - 2) {
            ViewHolderQRCode viewHolderQRCode;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderQRCode)) {
                viewHolderQRCode = new ViewHolderQRCode();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_qrcode, null);
                convertView.setTag(viewHolderQRCode);
            }
        } else {
            ViewHolder viewHolder;
            // Content spreads start at position 3, and position p shows cells 2(p − 3) and 2(p −
            // 3) + 1, so position 4 shows cells 2 and 3.
            int position0 = (position - 3) * 2;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_v2, null);
                viewHolder.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
                viewHolder.tvLeftTips = (TextView) convertView.findViewById(R.id.tv_left_tips);
                viewHolder.tvLeftTime = (TextView) convertView.findViewById(R.id.tv_left_time);
                viewHolder.ivLeftImage = (ImageView) convertView.findViewById(R.id.iv_left_image);
                viewHolder.ivLeftIcon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                viewHolder.tvRightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
                viewHolder.tvRightTips = (TextView) convertView.findViewById(R.id.tv_right_tips);
                viewHolder.tvRightTime = (TextView) convertView.findViewById(R.id.tv_right_time);
                viewHolder.ivRightImage = (ImageView) convertView.findViewById(R.id.iv_right_image);
                viewHolder.ivRightIcon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
                viewHolder.ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // itemIndex is set before each handleView call, which reads it to pick the cell; the
            // left slot is filled first, then the right.
            for (int item = 0; item < 2; item++) {
                itemIndex = position0 + item;
                switch (item) {
                    case 0:
                        handleView(viewHolder.ivLeftImage, viewHolder.tvLeftTime, viewHolder.tvLeftContent, viewHolder.tvLeftTips, viewHolder.ivLeftIcon);
                        break;
                    case 1:
                        handleView(viewHolder.ivRightImage, viewHolder.tvRightTime, viewHolder.tvRightContent, viewHolder.tvRightTips, viewHolder.ivRightIcon);
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    private void handlePage(CurlPage page, int width, int height, int side) {
        // No convertView is passed, so every page gets a freshly inflated view to snapshot.
        View curView = getView(pageIndex, null);

        ImageView ivShadow = (ImageView) curView.findViewById(R.id.iv_shadow);
        // Only layouts containing the shadow view get one; side 1 uses the right shadow image with
        // 235 dp padding on the right, side 2 the left image with the same padding on the left.
        if (ivShadow != null) {
            switch (side) {
                case 1:
                    ivShadow.setPadding(0, 0, DensityUtils.dp2px(context, 235), 0);
                    ivShadow.setImageResource(R.drawable.bg_book_shadow_right);
                    break;
                case 2:
                    ivShadow.setPadding(DensityUtils.dp2px(context, 235), 0, 0, 0);
                    ivShadow.setImageResource(R.drawable.bg_book_shadow_left);
                    break;
            }
        }
        handleTheme(curView);
        // A null bitmap from loadBitmap is passed on to the page unchanged.
        page.setTexture(loadBitmap(curView, width, height), side);
    }

    private void handleTheme(View curView) {
        ImageView ivBg = (ImageView) curView.findViewById(R.id.iv_bg);
        if (ivBg != null) {
            List<Bitmap> backgrounds = babyBookBaseInfo.getBackgrounds();
            if (backgrounds != null && backgrounds.size() != 0) {
                // Backgrounds cycle with position: with two backgrounds, position 3 takes index (3
                // − 1) % 2 = 0 and position 4 takes index 1.
                int position = (pageIndex - 1) % backgrounds.size();
                ivBg.setImageBitmap(backgrounds.get(position));
            }
        }
    }

    /**
     * Index of the cell being filled; set by getView's slot loop and read by handleView.
     */
    private int itemIndex;

    private void handleView(ImageView ivImage, TextView tvTime, TextView tvContent, TextView tvTips, ImageView ivIcon) {
        // Slots past the end of the list, such as the right half of the last spread when the cell
        // count is odd, get their time, image and content hidden.
        if (itemIndex >= babyBookCells.size()) {
            tvTime.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        } else {
            final BabyBookCell babyBookCell = babyBookCells.get(itemIndex);
            if (babyBookCell.isShowTime()) {
                tvTime.setVisibility(View.VISIBLE);
                fixTime(babyBookCell.getTime(), tvTime);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            if (babyBookCell.getImageBitmap() != null) {
                ivImage.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams;
                // The frame follows the image's orientation: taller than wide gets 90×120 dp and
                // 15 dp side padding on the tips, square gets 120×120 dp, wider gets 120×90 dp,
                // and the last two clear the tips padding.
                if (babyBookCell.getHeight() > babyBookCell.getWidth()) {
                    layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 90), DensityUtils.dp2px(context, 120));
                    tvTips.setPadding(DensityUtils.dp2px(context, 15), 0, DensityUtils.dp2px(context, 15), 0);
                } else if (babyBookCell.getHeight() == babyBookCell.getWidth()) {
                    layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 120), DensityUtils.dp2px(context, 120));
                    tvTips.setPadding(0, 0, 0, 0);
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 120), DensityUtils.dp2px(context, 90));
                    tvTips.setPadding(0, 0, 0, 0);
                }
                ivImage.setLayoutParams(layoutParams);
                ivImage.setImageBitmap(babyBookCell.getImageBitmap());
                // Tips and icon appear only in flag mode and only for cells whose delete flag
                // equals 2.
                if (isShowFlag && babyBookCell.getDelFlag() == 2) {
                    tvTips.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.VISIBLE);
                } else {
                    tvTips.setVisibility(View.GONE);
                    ivIcon.setVisibility(View.GONE);
                }
            } else if (babyBookCell.getContent() != null && babyBookCell.getContent().length() > 0) {
                ivImage.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                if ("year".equals(babyBookCell.getCategory())) {
                    // Year cells get leading spaces before their text, then fixYear enlarges the
                    // whole string.
                    String time = String.format("       %s", BrisaniaHelper.getHtmlText(babyBookCell.getContent()));
                    fixYear(time, tvContent);
                } else {
                    tvContent.setText(BrisaniaHelper.getHtmlText(babyBookCell.getContent()));
                }
            } else {
                ivImage.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first six characters keep full size and the rest is drawn at 0.8 of it; a time shorter
     * than six characters makes setSpan throw.
     */
    private void fixTime(String time, TextView tvTime) {
        tvTime.setText("");
        SpannableString spannableString = new SpannableString(time);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);  //比原本小0.8倍
        spannableString.setSpan(relativeSizeSpan, 6, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTime.append(spannableString);
    }

    /**
     * Enlarges the whole string, leading spaces included, to 1.5 times the view's text size.
     */
    private void fixYear(String time, TextView tvContent) {
        tvContent.setText("");
        SpannableString spannableString = new SpannableString(time);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);  //比原本大1.5倍
        spannableString.setSpan(relativeSizeSpan, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.append(spannableString);
    }

    /**
     * The view is never attached to a window, so it is measured with unspecified specs, letting it
     * take its wanted size, and laid out at the origin; without this it has zero size and the
     * cache holds nothing.
     */
    private void buildDrawingCache(View view) {// 强制重新布局
        try {
            int individualWidth = 0;
            view.measure(View.MeasureSpec.makeMeasureSpec(individualWidth, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(individualWidth, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
    }

    /**
     * Copies the drawing cache into a new mutable ARGB_8888 bitmap because disabling the cache in
     * the finally block releases the cached one; any exception, including a null cache, yields
     * null.
     */
    private Bitmap loadBitmap(View curView, int width, int height) {
        Bitmap bitmap = null;
        try {
            buildDrawingCache(curView);
            curView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            bitmap = curView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            curView.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    private static class ViewHolderStart {
        private ImageView ivCover;
    }

    /**
     * Empty holder used only as a tag, so getView can tell which layout a recycled view holds.
     */
    private static class ViewHolderBlank {

    }

    private static class ViewHolderTitlePage {
        private TextView tvBookName;
    }

    private static class ViewHolderEnd {

    }

    private static class ViewHolderQRCode {

    }

    private static class ViewHolder {
        private TextView tvLeftContent;
        private TextView tvLeftTips;
        private TextView tvLeftTime;
        private ImageView ivLeftImage;
        private ImageView ivLeftIcon;
        private TextView tvRightContent;
        private TextView tvRightTips;
        private TextView tvRightTime;
        private ImageView ivRightImage;
        private ImageView ivRightIcon;
        private ImageView ivBg;
    }
}
