/*
 * Renders a book of cells as textures for a page-curl view. The curl view asks for a page index,
 * and updatePage maps it to two consecutive view positions, one for the front and one for the
 * back. getView builds or fills the layout for each position, and loadBitmap snapshots that view
 * into a bitmap handed to the page. Positions run in this order: a cover, an opening left view,
 * content views holding two cells each, a QR-code view and a closing view. The fields pageIndex
 * and itemIndex carry the current position and cell index from the loops into handlePage and
 * handleView, so those helpers are meant to run right after the loop sets them.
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
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.entity.BabyBookBaseInfo;
import com.brisania.entity.BabyBookCell;
import com.brisania.widgets.curl.CurlPage;
import com.brisania.widgets.curl.CurlView;
import com.meet.baby.R;

import java.util.List;

public class BabyBookGenerationAdapter implements CurlView.PageProvider {

    private Context context;
    private List<BabyBookCell> babyBookCells;
    private BabyBookBaseInfo babyBookBaseInfo;
    /**
     * Number of cells the book lays out; getCount and getPageCount derive from this value, not
     * from the list length.
     */
    private int size = 0;
    private int pageIndex;
    private int itemIndex;

    public BabyBookGenerationAdapter(Context context, List<BabyBookCell> babyBookCells, BabyBookBaseInfo babyBookBaseInfo, int size) {
        this.context = context;
        this.babyBookCells = babyBookCells;
        this.babyBookBaseInfo = babyBookBaseInfo;
        this.size = size;
        // Adding two to size adds one view and makes the view count even, so every curl page has
        // both a front and a back. For example, size 6 gives 3 + 4 = 7 views, so size becomes 8
        // and the count becomes 8. Size 5 gives 2 + 5 = 7, so size becomes 7 and the count becomes
        // 3 + 5 = 8.
        if (getCount() % 2 != 0) {
            this.size += 2;
        }
    }

    /**
     * Appends cells without touching size, so the view and page counts stay as fixed in the
     * constructor, and cells past what size covers are not drawn.
     */
    public void addData(List<BabyBookCell> data) {
        babyBookCells.addAll(data);
    }

    /**
     * View count is size divided by two rounded up, which is the number of two-cell content views,
     * plus the four fixed views: cover, left opener, QR code and end. For size 8 that is 4 + 4 =
     * 8.
     */
    public int getCount() {
        return size % 2 == 0 ? size / 2 + 4 : size / 2 + 5;
    }

    @Override
    public int getPageCount() {
        // Each curl page shows two views, so the page count is half the view count rounded up.
        // After the constructor's padding the count is even, so this is an exact half.
        return getCount() % 2 == 0 ? getCount() / 2 : getCount() / 2 + 1;
    }

    @Override
    public void updatePage(CurlPage page, int width, int height, int index) {
        // Page index n renders views 2n and 2n + 1. The even view goes to side 1 and the odd view
        // to side 2 of the same CurlPage.
        for (int i = index * 2, j = i + 2; i < j; i++) {
            pageIndex = i;
            switch (i % 2) {
                case 0:
                    handlePage(page, width, height, 1);
                    break;
                case 1:
                    handlePage(page, width, height, 2);
                    break;
            }
        }
    }

    /**
     * Position 0 is the cover, 1 the opener, the last position the end view and the one before it
     * the QR-code view. Any other position p is a content view showing cells 2(p - 2) and 2(p - 2)
     * + 1, so position 3 shows cells 2 and 3. A recycled view is reused only when its tag is the
     * holder type of the wanted layout; otherwise the layout is inflated anew.
     */
    public View getView(int position, View convertView) {
        if (position == 0) {
            ViewHolderStart holder = null;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderStart)) {
                holder = new ViewHolderStart();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_generation_start, null);
                holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderStart) convertView.getTag();
            }
            holder.ivCover.setImageBitmap(babyBookBaseInfo.getBmCover());
        } else if (position == 1) {
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderLeft)) {
                ViewHolderLeft holder = new ViewHolderLeft();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_generation_left, null);
                convertView.setTag(holder);
            }
        } else if (position >= getCount() - 1) {
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderEnd)) {
                ViewHolderEnd holder = new ViewHolderEnd();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_end_v2, null);
                convertView.setTag(holder);
            }
        } else if (position == getCount() - 2) {
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderQRCode)) {
                ViewHolderQRCode holder = new ViewHolderQRCode();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_qrcode, null);
                convertView.setTag(holder);
            }
        } else {
            ViewHolder holder = null;
            // Both iterations work on the same view: the first may inflate it, and the second
            // finds the ViewHolder tag and reuses it. The even cell fills the left slot and the
            // odd one the right slot.
            for (int i = (position - 2) * 2, j = i + 2; i < j; i++) {
                itemIndex = i;
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_v2, null);
                    holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
                    holder.tvLeftTime = (TextView) convertView.findViewById(R.id.tv_left_time);
                    holder.ivLeftImage = (ImageView) convertView.findViewById(R.id.iv_left_image);
                    holder.tvRightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
                    holder.tvRightTime = (TextView) convertView.findViewById(R.id.tv_right_time);
                    holder.ivRightImage = (ImageView) convertView.findViewById(R.id.iv_right_image);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                switch (i % 2) {
                    case 0:
                        handleView(holder.ivLeftImage, holder.tvLeftTime, holder.tvLeftContent);
                        break;
                    case 1:
                        handleView(holder.ivRightImage, holder.tvRightTime, holder.tvRightContent);
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Builds a fresh view for pageIndex, since null is passed as convertView, and sets its
     * snapshot as the texture of the given side.
     */
    private void handlePage(CurlPage page, int width, int height, int side) {
        View curView = getView(pageIndex, null);
        // The cover and the end view are drawn without the content background. Every other view
        // gets a background chosen by side: side 1 takes the right-hand drawable and side 2 the
        // left-hand one.
        if (pageIndex == 0 || pageIndex == getCount() - 1) {
            page.setTexture(loadBitmap(curView, width, height), side);
        } else {
            switch (side) {
                case 1:
                    curView.setBackgroundResource(R.drawable.bg_book_content_right);
                    break;
                case 2:
                    curView.setBackgroundResource(R.drawable.bg_book_content_left);
                    break;
            }
            page.setTexture(loadBitmap(curView, width, height), side);
        }
    }

    private void handleView(ImageView ivImage, TextView tvTime, TextView tvContent) {
        // A cell index past the list end, such as the odd half of the last content view or a view
        // added by padding, leaves the slot blank.
        if (itemIndex < babyBookCells.size()) {
            BabyBookCell babyBookCell = babyBookCells.get(itemIndex);
            if (babyBookCell.isShowTime()) {
                tvTime.setVisibility(View.VISIBLE);
                fixTime(babyBookCell.getTime(), tvTime);
            } else {
                // INVISIBLE rather than GONE keeps the time row's space, so the slots line up with
                // or without a time.
                tvTime.setVisibility(View.INVISIBLE);
            }
            // An image takes priority over text. Text shows only when there is no image and the
            // content is non-empty; with neither, both are hidden.
            if (babyBookCell.getImageBitmap() != null) {
                ivImage.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                ivImage.setImageBitmap(babyBookCell.getImageBitmap());
            } else if (babyBookCell.getContent() != null && babyBookCell.getContent().length() > 0) {
                ivImage.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(BrisaniaHelper.getHtmlText(babyBookCell.getContent()));
            } else {
                ivImage.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.INVISIBLE);
            ivImage.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the view and appends the time with the characters from index 10 to the end scaled to
     * 80%. The string needs at least 10 characters or setSpan throws; for a 16-character time,
     * characters 10 to 15 are drawn smaller.
     */
    private void fixTime(String time, TextView tvTime) {
        tvTime.setText("");
        SpannableString span = new SpannableString(time);
        span.setSpan(new RelativeSizeSpan(0.8f), 10, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTime.append(span);
    }

    private void buildDrawingCache(View view) {
        view.setDrawingCacheEnabled(true);
        try {
            // UNSPECIFIED specs let the view measure at its own natural size, and layout places it
            // at the origin with that size so the drawing cache has real bounds. A failure here is
            // only printed, and the cache is still built.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.buildDrawingCache();
    }

    private Bitmap loadBitmap(View curView, int width, int height) {
        Bitmap bitmap = null;
        try {
            buildDrawingCache(curView);
            curView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            // Copying into a mutable RGB_565 bitmap gives a texture that outlives the drawing
            // cache, which is dropped when caching is disabled in the finally block. If the cache
            // is null or any step throws, the exception is printed and null is returned.
            bitmap = curView.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            curView.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    private static class ViewHolderStart {

        private ImageView ivCover;

    }

    /**
     * These empty holders serve only as tag markers, so getView can tell which layout a recycled
     * view was inflated from.
     */
    private static class ViewHolderLeft {


    }

    private static class ViewHolderQRCode {

    }

    private static class ViewHolderEnd {


    }

    private static class ViewHolder {

        private TextView tvLeftContent;
        private ImageView ivLeftImage;
        private TextView tvLeftTime;
        private TextView tvRightContent;
        private ImageView ivRightImage;
        private TextView tvRightTime;
    }

}
