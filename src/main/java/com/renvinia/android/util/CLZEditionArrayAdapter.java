/*
 * An adapter that shows one CoreSearchResult as row 0, followed by each of its sub-results. The
 * header and the edition rows use separate layouts. Two view types keep a recycled view from being
 * reused in a row of the other layout. Binding is left to the subclass's four-argument getView.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvinia.android.CoreSearchResult;

public abstract class CLZEditionArrayAdapter extends BaseAdapter {
    private static final String LOG = CLZEditionArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int mLayoutResID;
    private int mLayoutResIDEdition;

    CoreSearchResult mCoreSearchResult;

    public CLZEditionArrayAdapter(Context context, int layoutResID, int layoutResIDEdition) {
        mContext = context;
        mLayoutResID = layoutResID;
        mLayoutResIDEdition = layoutResIDEdition;
    }

    public CoreSearchResult getCoreSearchResult() {
        return mCoreSearchResult;
    }

    public void setCoreSearchResult(CoreSearchResult coreSearchResult) {
        mCoreSearchResult = coreSearchResult;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null result gives no rows. Otherwise there is one header row plus one row per
        // sub-result, so 3 sub-results make 4 rows. getNumberOfSubResults must agree with the size
        // of getSubResults for getItem to stay in range.
        return (mCoreSearchResult != null ? mCoreSearchResult.getNumberOfSubResults() + 1 : 0);
    }

    public CoreSearchResult getItem(int position) {
        if ( position == 0 ) {
            return mCoreSearchResult;
        }
        else {
            // Rows after the header are shifted by one: row 1 is sub-result 0, and row 4 is
            // sub-result 3.
            return mCoreSearchResult.getSubResults().get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The layout is chosen only when inflating. A recycled view already has the right
            // layout because getItemViewType separates header and edition rows.
            int resID = mLayoutResIDEdition;

            if ( position == 0 ) {
                resID = mLayoutResID;
            }

            convertView = inflater.inflate(resID, parent, false);
        }

        return getView(position, convertView, parent, getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        if ( position == 0 ) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 for the header and 1
        // for editions.
        return 2;
    }

    public abstract View getView(int position, View v, ViewGroup parent, CoreSearchResult item);
}
