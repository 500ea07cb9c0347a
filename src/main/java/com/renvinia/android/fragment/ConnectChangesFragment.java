/*
 * Shows a list of pending sync items, each an insert, update or delete, and lets the user confirm
 * and send them to the host activity. The caller passes in the list and the sync direction. An
 * expandable list adapter shows the items as groups and each item's field changes as children.
 * Three type checkboxes and their "checked/total" counters are recomputed from the item list by
 * updateButtonsAndText after every change. The sync button opens a confirmation dialog, and only
 * its positive button passes the list to the activity listener.
 */
package com.renvinia.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSyncItem;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class ConnectChangesFragment extends RoboORMSherlockFragment implements ThreeButtonDialogFragment.OnButtonClickListener {
	private static final String LOG = ConnectChangesFragment.class.getSimpleName();

    /**
     * Tag under which the confirmation dialog is shown, so onActivityCreated can find it again
     * after the activity is recreated.
     */
    private static final String FRAGMENT_TAG_CONFIRMATION_DIALOG = "FRAGMENT_TAG_CONFIRMATION_DIALOG";

    /**
     * Gates all user editing of the selection: while false, every item is forced checked and the
     * checkboxes stay disabled.
     */
    private static boolean CAN_MODIFY = false;

	/**
	 * The host activity must implement this, since onAttach casts the activity to it.
	 */
	public interface ConnectChangesFragmentListener {
		public void onConnectSyncItemsSelected(ConnectChangesFragment changesFragment, List<ConnectSyncItem> connectSyncItemList, ConnectSyncItem.ConnectSyncDirection connectSyncDirection);
	}

	private ConnectChangesFragmentListener mConnectChangesFragmentListener;

	@Inject private AppConstants mAppConstants;

	/*
	 * View stuff
	 */
	@InjectView(tag = "connect_checkbox_inserts") private CheckBox mInsertsCheckbox;
	@InjectView(tag = "connect_checkbox_updates") private CheckBox mUpdatesCheckbox;
	@InjectView(tag = "connect_checkbox_deletes") private CheckBox mDeletesCheckbox;

	@InjectView(tag = "connect_number_inserts") private TextView mNumberOfInsertsTextView;
	@InjectView(tag = "connect_number_updates") private TextView mNumberOfUpdatesTextView;
	@InjectView(tag = "connect_number_deletes") private TextView mNumberOfDeletesTextView;

	@InjectView(tag = "connect_syncbutton") private Button mConnectSyncButton;
	@InjectView(tag = "connect_changes_listview") private ExpandableListView mListView;

    /**
     * Non-null only while a confirmation dialog opened or found by this fragment is pending; the
     * button callbacks compare against it by reference.
     */
    private ThreeButtonDialogFragment mSyncConfirmationDialog;


    /**
     * Shared by the adapter, the counters and the listener callback; items are changed in place,
     * so the caller's list sees every checked-state change.
     */
    private List<ConnectSyncItem> mConnectSyncItemList;
	private ConnectSyncItemExpendableAdapter mExpandableAdapter;
	private ConnectSyncItem.ConnectSyncDirection mConnectSyncDirection;

	/**
	 * Set while updateButtonsAndText changes checkbox states, so the checkbox listeners skip their
	 * bulk select/deselect step.
	 */
	private boolean mSettingProgramatically = false;

	/**
	 * Must be called before the view is created, because onViewCreated calls count on this list
	 * and the adapter reads its size.
	 */
	public void setConnectSyncItemList(List<ConnectSyncItem> connectSyncItemList) {
		mConnectSyncItemList = connectSyncItemList;

		if (mExpandableAdapter != null) {
			mExpandableAdapter.notifyDataSetChanged();
		}

        // With editing disabled every item is marked checked, so the whole list is synced.
        if (!CAN_MODIFY) {
            for (ConnectSyncItem connectSyncItem : connectSyncItemList) {
                connectSyncItem.setIsChecked(true);
            }
        }
	}

	@Override
	public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
        // Callbacks from any other dialog are ignored; clearing the field shows that no
        // confirmation is pending any more.
        if (dialogFragment == mSyncConfirmationDialog) {
            mSyncConfirmationDialog = null;
            if (mConnectChangesFragmentListener != null) {
                // The full list is handed over, with each item's checked flag, not only the
                // checked items.
                mConnectChangesFragmentListener.onConnectSyncItemsSelected(this, mConnectSyncItemList, mConnectSyncDirection);
            }
        }
	}

	@Override
	public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
        if (dialogFragment == mSyncConfirmationDialog) {
            mSyncConfirmationDialog = null;
        }
	}

	@Override
	public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {
        if (dialogFragment == mSyncConfirmationDialog) {
            mSyncConfirmationDialog = null;
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement
		// ConnectChangesFragmentListener.
		mConnectChangesFragmentListener = (ConnectChangesFragmentListener)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mConnectChangesFragmentListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the item list, direction and adapter across configuration
		// changes, and onCreate runs only once, so a single adapter is created.
		setRetainInstance(true);

		mExpandableAdapter = new ConnectSyncItemExpendableAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The layout is inflated into a plain FrameLayout wrapper, which becomes the fragment's
		// root view.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		inflater.inflate(R.layout.fragment_connect_changes, frameLayout, true);

		return frameLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The fragment manager restores a dialog that was showing, but its listener must be set
        // again so its buttons reach this instance.
        mSyncConfirmationDialog = (ThreeButtonDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONFIRMATION_DIALOG);
        if (mSyncConfirmationDialog != null) {
            mSyncConfirmationDialog.setOnButtonClickListener(this);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Keeps row children from taking focus, so row taps reach the group click listener.
		mListView.setItemsCanFocus(false);
		mListView.setAdapter(mExpandableAdapter);

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Tapping a row toggles its item when editing is allowed. Returning true consumes
				// the click, so rows expand only through the changes button.
				ConnectSyncItem item = (ConnectSyncItem) mExpandableAdapter.getGroup(groupPosition);
                if (CAN_MODIFY) {
                    item.setIsChecked(!item.isChecked());

                    // Updates the visible checkbox directly instead of rebinding the whole list.
                    CheckBox checkbox = (CheckBox) v.findViewById(R.id.listitem_connect_checkbox);
                    checkbox.setChecked(item.isChecked());
				}
                updateButtonsAndText();
                return true;
			}
		});

		mListView.setChildIndicator(null);
		mListView.setGroupIndicator(null);

		mInsertsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The incoming isChecked value is ignored and the toggle is worked out from the
				// items: if every insert is checked, all are unchecked, otherwise all are checked.
				// Example: 3 inserts with 2 checked gives 3 != 2, so all 3 become checked.
				if (!mSettingProgramatically && CAN_MODIFY) {
					int insertsCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, false);
					int insertsCheckedCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, true);

					boolean newCheckedValue = insertsCount == insertsCheckedCount ? false:true;
					set(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, newCheckedValue);

					mExpandableAdapter.notifyDataSetChanged();
				}
				// Brings the checkbox back to the computed "all checked" state, even when no items
				// were changed.
				updateButtonsAndText();
			}
		});

		mUpdatesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!mSettingProgramatically && CAN_MODIFY) {
					int updateCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, false);
					int updateCheckedCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, true);
					boolean newCheckedValue = updateCount == updateCheckedCount ? false:true;
					set(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, newCheckedValue);

					mExpandableAdapter.notifyDataSetChanged();
				}
				updateButtonsAndText();
			}
		});

		mDeletesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (!mSettingProgramatically && CAN_MODIFY) {
                    int deletecount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, false);
                    int deleteCheckedcount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, true);

                    boolean newCheckedValue = deletecount == deleteCheckedcount ? false : true;
                    set(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, newCheckedValue);
					updateButtonsAndText();

					mExpandableAdapter.notifyDataSetChanged();
				}
				updateButtonsAndText();
			}
		});

        mConnectSyncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message is built from the checked counts at the moment of the click.
                String confirmationString = compileChangesDialogString();

                // The title follows the direction; the neutral label is null and the dialog
                // reports back to this fragment.
                mSyncConfirmationDialog = ThreeButtonDialogFragment.newInstance(
                        mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.DOWNSYNC ? "Download from CLZ Cloud" : "Upload to CLZ Cloud",
                        confirmationString,
                        "Yes",
                        null,
                        "No",
                        ConnectChangesFragment.this
                );

                // Shown under the fixed tag so it can be found again after recreation.
                mSyncConfirmationDialog.show(getActivity().getSupportFragmentManager(), FRAGMENT_TAG_CONFIRMATION_DIALOG);

            }
        });

        // The label is set only here, so setConnectSyncDirection must be called before the view is
        // created; with a null direction the layout's own text stays.
        if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.DOWNSYNC) {
            mConnectSyncButton.setText("Download From CLZ Cloud");
        } else if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.UPSYNC) {
            mConnectSyncButton.setText("Upload To CLZ Cloud");
        }

        // updateButtonsAndText below narrows this further, also disabling types that have no
        // items.
        mInsertsCheckbox.setEnabled(CAN_MODIFY);
        mUpdatesCheckbox.setEnabled(CAN_MODIFY);
		mDeletesCheckbox.setEnabled(CAN_MODIFY);

		updateButtonsAndText();
	}

    /**
     * Builds the confirmation text from the checked counts, using the singular name for a count of
     * 1 and the plural otherwise. Example: 1 insert, 0 updates and 4 deletes give "You're about to
     * insert 1 <name> and delete 4 <plural>." followed by the direction sentence.
     */
    private String compileChangesDialogString() {
        StringBuilder sb = new StringBuilder();
        sb.append("You're about to ");

        int numberOfCheckedInserts = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, true);
        int numberOfCheckedUpdates = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, true);
        int numberOfCheckedDeletes = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, true);
        List<String> operationList = new ArrayList<String>();
        if (numberOfCheckedInserts > 0) {
            operationList.add("insert " + numberOfCheckedInserts + " " + (numberOfCheckedInserts == 1 ? mAppConstants.getCollectibleName().toLowerCase():mAppConstants.getCollectibleNamePlural().toLowerCase()));
        }

        if (numberOfCheckedUpdates > 0) {
            operationList.add("update " + numberOfCheckedUpdates + " " + (numberOfCheckedUpdates == 1 ? mAppConstants.getCollectibleName().toLowerCase():mAppConstants.getCollectibleNamePlural().toLowerCase()));
        }

        if (numberOfCheckedDeletes > 0) {
            operationList.add("delete " + numberOfCheckedDeletes + " " + (numberOfCheckedDeletes == 1 ? mAppConstants.getCollectibleName().toLowerCase():mAppConstants.getCollectibleNamePlural().toLowerCase()));
        }

        // Joins the parts as "a, b and c", "a and b" or just "a". With no checked items, nothing
        // follows "You're about to ".
        if (operationList.size() == 3) {
            sb.append(operationList.get(0)).append(", ").append(operationList.get(1)).append(" and ").append(operationList.get(2)).append(". ");
        } else if (operationList.size() == 2) {
            sb.append(operationList.get(0)).append(" and ").append(operationList.get(1)).append(". ");
        } else if (operationList.size() == 1) {
            sb.append(operationList.get(0)).append(". ");
        }

        // A null direction adds no closing sentence.
        if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.DOWNSYNC) {
            sb.append("This will result in changes to your local collection. Are you sure?");
        } else if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.UPSYNC) {
            sb.append("This will result in changes to your CLZ Cloud collection. Are you sure?");
        }

        return sb.toString();
    }

    /**
     * Stored for the button label, the dialog title and the listener callback; set it before the
     * view is created.
     */
    public void setConnectSyncDirection(ConnectSyncItem.ConnectSyncDirection connectSyncDirection) {
		mConnectSyncDirection = connectSyncDirection;
	}

	/**
	 * Recomputes all checkbox states, counters and the sync button from the item list, counting
	 * six times over it.
	 */
	private void updateButtonsAndText() {
		int totalInsertCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, false);
		int totalUpdateCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, false);
		int totalDeleteCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, false);
		
		int checkedInsertCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.INSERT, true);
		int checkedUpdateCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.UPDATE, true);
		int checkedDeleteCount = count(mConnectSyncItemList, ConnectSyncItem.ConnectSyncType.DELETE, true);

		// setChecked fires the change listeners when the value changes, and this flag keeps them
		// from rewriting the items.
		mSettingProgramatically = true;
		
        mInsertsCheckbox.setEnabled(CAN_MODIFY && totalInsertCount != 0);
		// Checked only if this type has items and all of them are checked. Example: 0 inserts
		// gives an unchecked, disabled box.
		mInsertsCheckbox.setChecked(totalInsertCount > 0 && totalInsertCount == checkedInsertCount);

		mUpdatesCheckbox.setEnabled(CAN_MODIFY && totalUpdateCount != 0);
		mUpdatesCheckbox.setChecked(totalUpdateCount > 0 && totalUpdateCount == checkedUpdateCount);

		mDeletesCheckbox.setEnabled(CAN_MODIFY && totalDeleteCount != 0);
		mDeletesCheckbox.setChecked(totalDeleteCount > 0 && totalDeleteCount == checkedDeleteCount);

		mSettingProgramatically = false;
		
		// Shows checked over total, for example "2/5"; the counter is greyed out when the type has
		// no items.
		mNumberOfInsertsTextView.setText(checkedInsertCount + "/" + totalInsertCount);
		mNumberOfInsertsTextView.setEnabled(totalInsertCount != 0);
		
		mNumberOfUpdatesTextView.setText(checkedUpdateCount + "/" + totalUpdateCount);
		mNumberOfUpdatesTextView.setEnabled(totalUpdateCount != 0);

		mNumberOfDeletesTextView.setText(checkedDeleteCount + "/" + totalDeleteCount);
		mNumberOfDeletesTextView.setEnabled(totalDeleteCount != 0);

		// Syncing needs at least one checked item of any type.
		mConnectSyncButton.setEnabled((checkedInsertCount + checkedUpdateCount + checkedDeleteCount) > 0);
	}

	/**
	 * Counts the items of one type, or only the checked ones of that type when checkedOnly is
	 * true; the list must not be null.
	 */
	private static int count(List<ConnectSyncItem> connectSyncItemList, ConnectSyncItem.ConnectSyncType syncType, boolean checkedOnly) {
		int count = 0;

		for (ConnectSyncItem connectSyncItem : connectSyncItemList) {
			if (checkedOnly) {
				if (connectSyncItem.getConnectSyncType() == syncType && connectSyncItem.isChecked() == true) {
					count++;
				}
			} else {
				if (connectSyncItem.getConnectSyncType() == syncType) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Sets the checked flag on every item of the given type and leaves other types unchanged.
	 */
	private static void set(List<ConnectSyncItem> connectSyncItemList, ConnectSyncItem.ConnectSyncType syncType, boolean checked) {
		for (ConnectSyncItem connectSyncItem : connectSyncItemList) {
			if (connectSyncItem.getConnectSyncType() == syncType) {
				connectSyncItem.setIsChecked(checked);
			}
		}
	}

	/**
	 * Groups are the sync items and children are each item's field changes, both read live from
	 * mConnectSyncItemList.
	 */
	private class ConnectSyncItemExpendableAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mConnectSyncItemList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ConnectSyncItem connectSyncItem = mConnectSyncItemList.get(groupPosition);
			return connectSyncItem.getChangeList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mConnectSyncItemList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ConnectSyncItem connectSyncItem = mConnectSyncItemList.get(groupPosition);
			return connectSyncItem.getChangeList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Example: group 2, child 5 gives id 2005. These ids stay unique only while a group has
		 * fewer than 1000 children.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * 1000 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

			ConnectSyncItem item = (ConnectSyncItem)getGroup(groupPosition);

			// Recycled rows are reused, so every view state below is set on both branches.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.connect_change_listviewitem, parent, false);
			}

			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.listitem_connect_checkbox);
			TextView text = (TextView) convertView.findViewById(R.id.listitem_connect_title);
			TextView detailText = (TextView) convertView.findViewById(R.id.listitem_connect_detail);
			ImageButton changesButton = (ImageButton) convertView.findViewById(R.id.listitem_connect_changesbuton);

			// The button uses the isExpanded value from binding time; expanding or collapsing
			// rebinds the row and refreshes that value.
			if (item.getChangeList().size() > 0) {
				changesButton.setVisibility(View.VISIBLE);
				changesButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isExpanded) {
							mListView.collapseGroup(groupPosition);
						} else {
							mListView.expandGroup(groupPosition);
						}
					}
				});
			} else {
				changesButton.setVisibility(View.GONE);
				// Clears the listener so a recycled row does not keep another group's handler.
				changesButton.setOnClickListener(null);
			}

			checkbox.setChecked(item.isChecked());
			text.setText(item.getDisplayName());
			// isNotEmpty is false for both null and "", and in either case the detail line is
			// hidden.
			if (StringUtils.isNotEmpty(item.getDetailsString())) {
				detailText.setText(item.getDetailsString());
				detailText.setVisibility(View.VISIBLE);
			} else {
				detailText.setText("");
				detailText.setVisibility(View.GONE);
			}
			// The title colour comes from the item's sync type.
			text.setTextColor(item.getConnectSyncType().getTextColor());

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ConnectSyncItem.ConnectSyncChange change = (ConnectSyncItem.ConnectSyncChange)getChild(groupPosition, childPosition);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.connect_change_sublistviewitem, parent, false);
			}

			TextView fieldNameTextView = (TextView)convertView.findViewById(R.id.connect_change_sublistviewitem_fieldname);
			TextView localValueTextView = (TextView)convertView.findViewById(R.id.connect_change_sublistviewitem_local);
			TextView cloudValueTextView = (TextView)convertView.findViewById(R.id.connect_change_sublistviewitem_cloud);

			// Each child row shows the field name with its local and cloud values.
			fieldNameTextView.setText("Field name: " + change.mFieldName);
			localValueTextView.setText("Local value: " + change.mLocalValue);
			cloudValueTextView.setText("Cloud value: " + change.mCloudValue);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are for display only and cannot be selected.
			return false;
		}
	}
}
