/*
 * Client list adapter that shows a letter header above the first client of each sort letter. The
 * header test compares a row with the first row whose sort letter starts with the same character,
 * so the list must already be sorted, for example with PinyinComparator.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.ClientInfor;

import java.util.List;

/**
 * 客户列表：每个首字母的第一行显示字母分组
 */
public class SortAdapter extends BaseAdapter {

    private List<ClientInfor> list;
    private final Context mContext;

    public SortAdapter(Context mContext, List<ClientInfor> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<ClientInfor> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        ClientInfor mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_item_sort_catalog);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_item_sort_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // For rows "A", "A", "B", row 2 gets section 'B' (66) and getPositionForSection(66)
        // returns 2, so its header shows; row 1 maps back to row 0 and hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            // GONE rather than INVISIBLE so rows without a header take no space.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Two spaces separate the name and the phone number.
        viewHolder.tvTitle.setText(mContent.getName() + "  " + mContent.getPhone());
        return view;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    //第position行的首字母
    public int getSectionForPosition(int position) {
        // Returns the character code, such as 65 for "A", not an index.
        return list.get(position).getSortLetters().charAt(0);
    }

    //首字母是section的第一行，没有则为-1
    public int getPositionForSection(int section) {
        // Scans from the top on every call, so the cost grows with the list length.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
