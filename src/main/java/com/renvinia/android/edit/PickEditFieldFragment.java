/*
 * A field picker for bulk editing that stores the ids of the collectibles being edited, adds an
 * edit action to the options menu and pads its list for the system bars. The edit action hands the
 * selected options to the hosting EditMultipleActivity, or shows a prompt dialog when nothing is
 * selected.
 */
package com.renvinia.android.edit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvinia.R;
import com.renvinia.android.fragment.PickerWithFavoritesFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.util.InitialPadding;
import com.renvinia.android.util.ViewUtilKtKt;

import gnu.trove.list.TIntList;

import kotlin.Unit;

public abstract class PickEditFieldFragment extends PickerWithFavoritesFragment<EditMultipleOption>
{
    private TIntList collectibleIds;

    // Adds the bottom system insets to the view's initial bottom padding
    private static final Unit applyBottomInsetPadding(View view, WindowInsetsCompat windowInsets, InitialPadding padding) {
        // The type mask 519 is passed as is. The view's initial bottom padding is added, not its
        // current padding, so repeated inset passes do not pile up.
        Insets insets = windowInsets.getInsets(519);
        int bottom = padding.getBottom() + insets.bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        return Unit.INSTANCE;
    }

    public final TIntList getCollectibleIds() {
        return this.collectibleIds;
    }

    public final void setCollectibleIds(TIntList tIntList) {
        this.collectibleIds = tIntList;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call, the menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_edit_multiple_pick_fields, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_edit) {
            if (getSelectedFields().size() > 0) {
                FragmentActivity activity = getActivity();
                EditMultipleActivity editMultipleActivity = null;
                // If the host is not an EditMultipleActivity, the tap is still consumed but
                // nothing happens.
                if (activity instanceof EditMultipleActivity) {
                    editMultipleActivity = (EditMultipleActivity) activity;
                }
                if (editMultipleActivity != null) {
                    editMultipleActivity.didPushEditButtonWithSelection(getSelectedFields());
                }
            } else {
                ThreeButtonDialogFragment.newInstance((String) null, "Select one or more fields for editing").show(getChildFragmentManager());
            }
            // Returns true whether or not anything was selected, so this item never reaches the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Lets list items scroll under the bottom padding that is added for insets.
        getRecyclerView().setClipToPadding(false);
        ViewUtilKtKt.doOnApplyWindowInsetsPadding(getRecyclerView(), PickEditFieldFragment::applyBottomInsetPadding);
    }
}
