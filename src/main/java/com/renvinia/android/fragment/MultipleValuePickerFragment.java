/*
 * A list fragment of look-up items that hands its user actions to a listener instead of acting on
 * them itself. onCreate turns on the options menu so the add entry reaches onOptionsItemSelected,
 * which forwards it to the listener. A tap or long press on a row hides the soft keyboard, clears
 * the search view's focus and passes the picked item to the same listener. With no listener set,
 * neither the add entry nor a pick reaches anyone.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.renvinia.R;
import com.renvinia.android.entity.LookUpItem;

public class MultipleValuePickerFragment extends LookUpItemListFragment 
{
	public static interface MultipleValuePickerInterface
	{
		public void addButtonPushed(MultipleValuePickerFragment viewController);
		public void didPickValue(MultipleValuePickerFragment viewController, LookUpItem lookUpItem);
	}
	
	private MultipleValuePickerInterface mInterface;

    public MultipleValuePickerInterface getInterface()
    {
        return mInterface;
    }

    public void setInterface(MultipleValuePickerInterface anInterface)
    {
        mInterface = anInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.menu_multivaluepicker_add) {
            if (mInterface != null) {
                mInterface.addButtonPushed(this);
            }
            // The add entry counts as handled even with no listener, so the superclass never sees
            // it.
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
	protected void onItemClick(int position, LookUpItem lookUpItem)
	{
		// The keyboard is hidden through the search view's window token before focus is cleared.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(getSearchView().getWindowToken(), 0);
		getSearchView().clearFocus();
        if (mInterface != null) {
            mInterface.didPickValue(this, lookUpItem);
        }
	}

	@Override
	protected void onItemLongClick(int position, LookUpItem lookUpItem)
	{
		// A long press is treated exactly like a tap.
		onItemClick(position, lookUpItem);
	}
}
