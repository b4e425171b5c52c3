/*
 * Adapter for a grid of head images, with one ImageView per LocationUserInfoEntity. setData
 * replaces the list and the selected index together, then refreshes the grid. getView shows the
 * pressed image resource only at the selected position.
 */
package com.raldarel.watch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldarel.watch.entity.LocationUserInfoEntity;

import java.util.List;

/**
 * 地图下方的头像条；选中的一项显示按下的头像
 */
public class MapChildsHeadGirdViewAdapter extends BaseAdapter {
    private final Context context;
    private List<LocationUserInfoEntity> users;
    /**
     * Starts at 0, so the first item shows as selected until setData says otherwise. An index
     * outside the list selects nothing.
     */
    private int selectedIndex;

    public MapChildsHeadGirdViewAdapter(Context context, List<LocationUserInfoEntity> users) {
        this.context = context;
        this.users = users;
    }

    public void setData(List<LocationUserInfoEntity> users, int selectedIndex) {
        this.users = users;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The cast holds because getView only ever returns
        // ImageViews.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        LocationUserInfoEntity user = users.get(position);
        imageView.setImageResource(position == selectedIndex ? user.getHeadView_press() : user.getHeadView());
        return imageView;
    }
}
