/*
 * Backs an editable list of ImageBean photos used to build a timeline. Each row shows a thumbnail
 * (local file path first, then remote URL, else a placeholder), a year-and-month date label and a
 * memo. Tapping the date opens a DatePickerDialog capped at now, and the picked date is written
 * into the bean as epoch millis. Tapping the memo opens an input alert through the BrisaniaBase
 * host, and non-empty text is stored in the bean. Either change redraws the list.
 */
package com.brisania.timeline.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.widgets.BrisaniaInputAlert;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MakeTimeFlowAdapter extends BrisaniaAdapter {

    private Context context;
    private List<ImageBean> timeflowList;

    private ViewHolder holder;

    /**
     * These start as today's date and are updated on each pick, so the next dialog opens on the
     * last chosen date.
     */
    private int year;
    private int month;
    private int day;

    private Calendar mCalendar; // 用来装日期
    private DatePickerDialog mDatePickerDialog; // 日期的对话框
    /**
     * Shows only year and month, so picks in the same month look the same in the label.
     */
    private SimpleDateFormat sdf;// 日期的格式

    public MakeTimeFlowAdapter(Context context, List<ImageBean> timeflowList) {
        super(context);
        this.context = context;
        this.timeflowList = timeflowList;

        sdf = new SimpleDateFormat("yyyy年MM月");
        mCalendar = Calendar.getInstance();

        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A new dialog is built for each tap, capturing the row position so the result goes to that
     * bean. The max date of now keeps future dates from being picked.
     */
    private void showDateDialog(final int position) {
        mDatePickerDialog = new DatePickerDialog(context, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setmDatePicker(year, monthOfYear, dayOfMonth, position);
            }
        }, year, month, day);

        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Month is zero-based in both DatePicker and Calendar, so it passes straight through.
     * Calendar.set(y, m, d) keeps the hour and minute fields already in mCalendar, so the stored
     * millis carry that time of day.
     */
    private void setmDatePicker(int year, int month, int day, int position) {
        this.year = year;
        this.month = month;
        this.day = day;

        mCalendar.set(year, month, day);
        timeflowList.get(position).setPhotoDate(mCalendar.getTime().getTime());
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return timeflowList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeflowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The context must be a BrisaniaBase, because the memo alert and toast are reached through a
     * cast.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Shared field reset on each bind; only the row being bound uses it.
        holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_timeflow_make, null);
            holder.dateTv = (TextView) view.findViewById(R.id.choose_time_tv);
            holder.tvAddMemo = (TextView) view.findViewById(R.id.tv_add_memo);
            holder.timeflowImg = (ImageView) view.findViewById(R.id.drag_handle);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ImageBean imageBean = timeflowList.get(position);
        if (imageBean.getPath() != null && imageBean.getPath().length() > 0) {
            imageLoader.displayImage("file://" + imageBean.getPath(), holder.timeflowImg, BrisaniaApplication.getLocalOptions());
            // A photo date of 0 means no date is set; the current month is shown only as a
            // placeholder and is not stored.
            if (imageBean.getPhotoDate() == 0) {
                holder.dateTv.setText(sdf.format(System.currentTimeMillis()));
            }
        } else if (imageBean.getPictureUrl() != null && imageBean.getPictureUrl().length() > 0) {

            // The "/300x300" suffix requests a sized version of the remote picture.
            imageLoader.displayImage(imageBean.getPictureUrl() + "/300x300", holder.timeflowImg, BrisaniaApplication.getLocalOptions());
            if (imageBean.getPhotoDate() == 0) {
                holder.dateTv.setText(sdf.format(System.currentTimeMillis()));
            }
        } else {
            holder.dateTv.setText("添加日期");
            imageLoader.displayImage("drawable://2131165628", holder.timeflowImg, BrisaniaApplication.getLocalOptions());
        }
        // A real memo is shown in black, and the grey hint text stands in when the memo is empty.
        if (imageBean.getMemo() != null && imageBean.getMemo().length() > 0) {
            holder.tvAddMemo.setText(imageBean.getMemo());
            holder.tvAddMemo.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tvAddMemo.setText("添加描述");
            holder.tvAddMemo.setTextColor(context.getResources().getColor(R.color.grey));
        }
        // This runs after the image branches so a stored date always replaces their placeholder
        // text.
        if (imageBean.getPhotoDate() != 0) {
            holder.dateTv.setText(sdf.format(imageBean.getPhotoDate()));
        }

        // Listeners are set on every bind so a recycled row acts on its current position rather
        // than the one it first showed.
        holder.dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(position);
            }
        });

        holder.tvAddMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrisaniaBase.OnAlertClickListener listener = new BrisaniaBase.OnAlertClickListener() {
                    @Override
                    public void onClick(String content, BrisaniaInputAlert inputAlert) {
                        // Empty input only shows a toast and closes the alert, leaving the
                        // existing memo unchanged.
                        if(content.isEmpty()){
                            ((BrisaniaBase)context).showBrisaniaCenterToast("没有添加描述");
                            inputAlert.dismiss();
                        }else{
                            inputAlert.dismiss();
                            imageBean.setMemo(content);
                            notifyDataSetChanged();
                        }
                    }
                };
                ((BrisaniaBase)context).showInputAlert("添加描述", "写下这张照片的点点滴滴...", listener, null);
            }
        });

        return view;
    }

    /**
     * The dialog must be built before show is called, since showDateDialog is what assigns
     * mDatePickerDialog.
     */
    private void chooseDate(int position) {
        showDateDialog(position);
        mDatePickerDialog.show();
    }

    private static class ViewHolder {
        private TextView dateTv;
        private TextView tvAddMemo;
        private ImageView timeflowImg;
    }


}
