/*
 * An abstract list adapter over a List of items. It inflates the given layout only when no
 * recycled view is supplied, then hands the view and its item to the subclass's four-argument
 * getView for binding. Item IDs are simply positions.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CLZArrayAdapter<T> extends BaseAdapter {
    private static final String LOG = CLZArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int mLayoutResID;

    /**
     * Holds the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up in the adapter.
     */
    List<T> mItems = new ArrayList<T>();

    public CLZArrayAdapter(Context context, int layoutResID) {
        mContext = context;
        mLayoutResID = layoutResID;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * A null argument becomes a fresh empty list. Notification happens only when the reference
     * changes, so passing the same list again after changing it does not refresh the view.
     */
    public void setItems(List<T> items) {
        boolean change = (items != mItems);

        if ( items != null )
            mItems = items;
        else
            mItems = new ArrayList<T>();

        if ( change )
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(mLayoutResID, parent, false);
        }

        return getView(position, convertView, parent, mItems.get(position));
    }

    public abstract View getView(int position, View v, ViewGroup parent, T item);
}
