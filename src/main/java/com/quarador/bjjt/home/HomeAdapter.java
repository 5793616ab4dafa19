/*
 * Renders a flat list of menu beans as two kinds of rows, chosen by each bean's "level" value.
 * Level 0 rows show only a header text; any other level shows a layout with a name and a drawable
 * picture, which is found by its resource name. Each inflated row caches its child views in a
 * HolderView stored as the view tag, so recycled rows skip the lookups. setArrayList only swaps
 * the list reference, so the caller must call notifyDataSetChanged to redraw.
 */
package com.quarador.bjjt.home;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt_lib.R;

import java.util.ArrayList;

/**
 * 首页listview适配器
 */
public class HomeAdapter extends BaseAdapter {
    /**
     * Held by reference from setArrayList; null is treated as an empty list by getCount and
     * getItem.
     */
    private ArrayList<EntityBean> arrayList = null;
    private Context context = null;

    /**
     * Filled once per inflated row and kept in the row's tag, so every view this adapter returns
     * carries one.
     */
    class HolderView {
        TextView firstTiele;
        ImageView secondImage;
        TextView secondTitle;
        LinearLayout secondLayout;
    }

    public HomeAdapter(Context context) {
        this.context = context;
    }

    public void setArrayList(ArrayList<EntityBean> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return (arrayList == null ? 0 : arrayList.size());
    }

    @Override
    public Object getItem(int item) {
        // Positions at or past the end give null instead of throwing.
        return (arrayList == null || arrayList.size() <= item ? null : arrayList.get(item));
    }

    @Override
    public long getItemId(int item) {
        // The position itself is the id, so ids are not stable across list changes.
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // A null convertView means nothing to recycle; otherwise the tag set below is read back,
        // which works because only this adapter creates these rows.
        if (null == convertView) {
            holder = new HolderView();
            convertView = View.inflate(context, R.layout.homelistview_itemview, null);
            holder.firstTiele = (TextView) convertView.findViewById(R.id.firstTiele);
            holder.secondImage = (ImageView) convertView.findViewById(R.id.secondImage);
            holder.secondTitle = (TextView) convertView.findViewById(R.id.secondTitle);
            holder.secondLayout = (LinearLayout) convertView.findViewById(R.id.secondLayout);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        int level = 0;
        EntityBean entityBean = arrayList.get(position);
        if (entityBean != null) {
            // The two visibility calls below are opposite, so a row shows either the header text
            // or the second layout. For example, level 1 hides the header and shows the layout;
            // level 0 does the reverse.
            level = entityBean.getInt("level");
            if (null != holder.firstTiele) {
                holder.firstTiele.setText(entityBean.getString("first", ""));
                holder.firstTiele.setVisibility(0 == level ? View.VISIBLE : View.GONE);
            }
            if (null != holder.secondLayout) {
                if (null != holder.secondTitle) {
                    holder.secondTitle.setText(entityBean.getString("name", ""));
                }
                if (holder.secondImage != null) {
                    String imageName = entityBean.getString("picture", null);
                    int id = getImageIdByName(imageName);
                    // A -1 id means no picture name. Setting resource 0 clears any picture left
                    // over from a recycled row.
                    if (-1 != id) {
                        holder.secondImage.setBackgroundResource(id);
                    } else {
                        holder.secondImage.setBackgroundResource(0);
                    }
                }
                holder.secondLayout.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Returns -1 when there is no context or the name is null or empty. Otherwise it returns the
     * drawable id found in the app's own package, which getIdentifier gives as 0 when no such
     * drawable exists; getView then clears the image.
     */
    private int getImageIdByName(String name) {
        int id = -1;
        if (null != context) {
            if (null != name && !"".equals(name)) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                id = context.getResources().getIdentifier(name, "drawable", applicationInfo.packageName);
            }
        }
        return id;
    }
}
