/*
 * Shows a dialog that collects a display name and a sort name for a person, then hands both to a
 * Listener. onStart binds the three views by ID, labels the add button with personTypeString,
 * fills the display name once from initialName, and keeps the sort name regenerated from the
 * display name on every edit. Tapping the add button runs addPerson, which rejects an empty
 * display name with an error dialog and otherwise dismisses before calling the listener. Callers
 * set initialName, personTypeString and the listener before the dialog starts, because onStart and
 * addPerson read them.
 */
package com.renvinia.android.edit;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;

public final class AddPersonDialogFragment extends OptionalFullscreenDialogFragment {

    private String initialName;
    private EditText displayNameEditText;
    private EditText sortNameEditText;
    private Button addPersonButton;
    /**
     * Guards the prefill so that a later onStart, such as after the dialog returns to the
     * foreground, keeps what the user typed instead of resetting the field to initialName.
     */
    private boolean initialTextApplied;

    public interface Listener {
        public void addPersonDialogFragmentDidPick(AddPersonDialogFragment dialog, String name, String sortingName);
    }

    private Listener listener;

    /**
     * Word appended to "Add " in both the window title and the button label; with the empty
     * default both read just "Add ".
     */
    private String personTypeString = "";

    @Override
    public int getLayoutResourceID() { return R.layout.fragment_add_person; }

    @Override
    public int desiredDialogWidthDP() { return 540; }

    /**
     * Returns the layout constant WRAP_CONTENT rather than a dp count, so the height follows the
     * content while the width stays at 540 dp.
     */
    @Override
    public int desiredDialogHeightDP() { return ViewGroup.LayoutParams.WRAP_CONTENT; }

    @Override
    public String windowTitle() { return "Add " + personTypeString; }

    @Override
    public boolean dismissOnTouchOutside() { return  true; }

    @Override
    public boolean onBackPressed() { return false; }

    // Called from generated lambda classes: the add button's tap.
    public static void $r8$lambda$D5Nji9JsnK4ZC65Kb29mjdMrZ0k(AddPersonDialogFragment dialog, View view) {
        dialog.addPerson();
    }

    /**
     * Reads both fields, treating a missing view or null text as an empty string, so name and
     * sortName are never null when passed on.
     */
    private void addPerson() {
        final String name;
        if (displayNameEditText != null) {
            final Editable editable = displayNameEditText.getText();
            name = editable != null ? editable.toString() : "";
        } else {
            name = "";
        }

        final String sortName;
        if (sortNameEditText != null) {
            final Editable editable = sortNameEditText.getText();
            sortName = editable != null ? editable.toString() : "";
        } else {
            sortName = "";
        }

        // Only the truly empty string is rejected; a name of spaces has a length above zero and is
        // accepted. On rejection the error dialog opens as a child and this dialog stays open.
        if (name.length() == 0) {
            ThreeButtonDialogFragment.newInstance("Error", "Please enter a display name")
                    .show(getChildFragmentManager());
        } else {
            // Dismisses before notifying the listener; with no listener set, the entered names are
            // simply discarded.
            dismiss();
            if (listener != null) {
                listener.addPersonDialogFragmentDidPick(this, name, sortName);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up again on every start and kept only if they have the expected type,
        // so a missing ID or a different widget leaves the field null and later steps skip it.
        View view = getViewForID(R.id.displayNameEditText);
        displayNameEditText = view instanceof EditText ? (EditText)view : null;

        view = getViewForID(R.id.sortNameEditText);
        sortNameEditText = view instanceof EditText ? (EditText)view : null;

        view = getViewForID(R.id.addPersonButton);
        addPersonButton = view instanceof Button ? (Button)view : null;
        if (addPersonButton != null) {
            addPersonButton.setOnClickListener(v -> addPerson());
        }
        if (addPersonButton != null) {
            addPersonButton.setText("Add " + personTypeString);
        }

        // The watcher is attached only below, so setting the display name here triggers no
        // regeneration and the sort name must be generated explicitly once.
        if (!initialTextApplied) {
            initialTextApplied = true;
            if (displayNameEditText != null) {
                displayNameEditText.setText(initialName);
            }

            triggerSortnameGenerate();
        }

        // From here on every change to the display name overwrites the sort name, including any
        // edit the user made directly in the sort field.
        if (displayNameEditText != null) {
            displayNameEditText.addTextChangedListener(new SmallTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    triggerSortnameGenerate();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
    }

    /**
     * Rebuilds the sort name from the current display name through
     * CLZStringUtils.generatePersonSortName; it does nothing without a sort field, and a missing
     * display field feeds it an empty string.
     */
    private void triggerSortnameGenerate() {
        if (sortNameEditText != null) {
            final String name;
            if (displayNameEditText != null) {
                final Editable editable = displayNameEditText.getText();
                name = editable != null ? editable.toString() : "";
            } else {
                name = "";
            }
            sortNameEditText.setText(CLZStringUtils.generatePersonSortName(name));
        }
    }

    public final String getInitialName() {
        return initialName;
    }

    public final void setInitialName(String initialName) {
        this.initialName = initialName;
    }

    public final Listener getListener() {
        return listener;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final String getPersonTypeString() {
        return personTypeString;
    }

    /**
     * Rejects null so that the title and the button text never contain "null".
     */
    public final void setPersonTypeString(String personTypeString) {
        if (personTypeString == null) {
            throw new NullPointerException();
        }
        this.personTypeString = personTypeString;
    }
}
