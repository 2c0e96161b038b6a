/*
 * Backs a list view with an internal ArrayList that only grows, through append and appendOneItem,
 * each of which notifies the view. getView fires the top and bottom callbacks before handing the
 * row to the subclass's getExView.
 */
package com.renvevia.kingscleanmaster.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the items appended to it. Its rows come from getExView; showing the first
 * or the last row calls onReachTop or onReachBottom, so a subclass can load more.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    private final List<T> mList = new ArrayList<T>();

    public void append(List<T> items) {
        // Null or empty input is ignored, so no refresh is triggered for nothing.
        if (items != null && !items.isEmpty()) {
            mList.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void appendOneItem(T item) {
        if (item != null) {
            mList.add(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires each time the last row is built, so onReachBottom can run several times for the
        // same row and must tolerate repeats. With a single item, both callbacks fire for row 0,
        // bottom first.
        if (position == getCount() - 1) {
            onReachBottom();
        }
        if (position == 0) {
            onReachTop();
        }
        return getExView(position, convertView, parent);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);

    protected abstract void onReachBottom();

    protected abstract void onReachTop();
}
