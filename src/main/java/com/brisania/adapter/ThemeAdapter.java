/*
 * Lists book themes as single text rows showing each theme's description. The default theme gets a
 * highlight text color on a translucent grey background, and the others get white text on a
 * transparent background. Rows are reused through ViewHolder.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.entity.BabyBookTheme;
import com.meet.baby.R;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, so the count and rows follow the list's current contents.
     */
    private List<BabyBookTheme> templateEntityList;

    public ThemeAdapter(Context context, List<BabyBookTheme> templateEntityList) {
        this.context = context;
        this.templateEntityList = templateEntityList;
    }

    @Override
    public int getCount() {
        return templateEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return templateEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and finds the text view only when no recycled view is given; otherwise the
        // holder comes from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_theme,null);
            holder.themeNameTv = (TextView) convertView.findViewById(R.id.theme_name_tv);
            convertView.setTag(holder);
         }else {
             holder = (ViewHolder) convertView.getTag();
        }
        // A null description gives empty text, and the colors are then left unchanged, so a
        // recycled row keeps the colors it had before.
        if(templateEntityList.get(position).getDescription() != null){

            holder.themeNameTv.setText(templateEntityList.get(position).getDescription());
            if(templateEntityList.get(position).isDefault()){
                holder.themeNameTv.setTextColor(context.getResources().
                getColor(R.color.rgb_255_183_10));
                holder.themeNameTv.setBackgroundColor(context.getResources().getColor(R.color.transparent_grey));
            }else{
                holder.themeNameTv.setTextColor(context.getResources().
                        getColor(R.color.white));
                holder.themeNameTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }else {
            holder.themeNameTv.setText("");
        }
        return convertView;
    }

    private static class ViewHolder{
        private TextView themeNameTv;

    }
}
