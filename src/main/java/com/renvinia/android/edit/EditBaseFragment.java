package com.renvinia.android.edit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.fragment.ManagePickListDetailFragment;
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerFragment;
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerFragment;

import java.util.List;

/**
 * Base of the edit screen's tabs. Each tab loads its fields from a collectible, records their
 * initial values, reports which fields changed and writes them back.
 */
public abstract class EditBaseFragment extends Fragment {

	/**
	 * Callbacks from a tab to the activity that shows it.
	 */
	public interface EditFragmentListener {
		void didChangeValueForField(@NonNull EditBaseFragment fragment, @NonNull String fieldName);

		void shouldShowIndeterminateProgress();

		void shouldHideIndeterminateProgress();

		void setExpandAppBar(boolean expand);

		void requestPushMultipleValueFragment(@NonNull MultipleLookUpItemPickerFragment fragment, @NonNull String tag);

		void requestPushSingleLookUpItemPickerFragment(@NonNull SingleLookUpItemPickerFragment fragment, @NonNull String tag);

		void requestPushPickItemDetailFromBottom(@NonNull ManagePickListDetailFragment fragment, @NonNull String tag);
	}

	@Nullable
	private EditFragmentListener editFragmentListener;

	private int collectibleId;

	@NonNull
	public abstract String getTabTitle();

	public abstract void validateInputs();

	public abstract void clearViews();

	public abstract void saveToCollectible(@NonNull Collectible collectible);

	public abstract void loadFromCollectible(@NonNull Collectible collectible);

	public abstract void recordInitialValues();

	@NonNull
	public abstract List<String> getModifiedFieldNames();

	@NonNull
	public abstract List<String> getCantSaveMessages();

	/**
	 * A tab can be saved when it has no messages that prevent saving.
	 */
	public boolean canSave() {
		return getCantSaveMessages().isEmpty();
	}

	/**
	 * True when the tab has pushed fragments of its own that back should pop first.
	 */
	public boolean canPopBackStack() {
		return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0;
	}

	public void popBackStack() {
		getChildFragmentManager().popBackStack();
	}

	public void setCollectibleId(int collectibleId) {
		this.collectibleId = collectibleId;
	}

	public int getCollectibleId() {
		return collectibleId;
	}

	@Nullable
	public EditFragmentListener getEditFragmentListener() {
		return editFragmentListener;
	}

	public void setEditFragmentListener(@Nullable EditFragmentListener editFragmentListener) {
		this.editFragmentListener = editFragmentListener;
	}

	public void editFragmentWillBecomeActive() {
	}

	public void editFragmentWillBecomeInactive() {
	}

	public void otherFragmentDidChangeValueForField(@NonNull EditBaseFragment fragment, @NonNull String fieldName) {
	}
}
