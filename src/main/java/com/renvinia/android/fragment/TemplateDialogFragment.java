/*
 * Shows a single-choice list of templates with the template stored in Prefs preselected. Tapping
 * an item saves the template at that index of the sorted list to Prefs, closes the dialog, and
 * then tells the optional listener.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvinia.android.Template;
import com.renvinia.android.TemplateProvider;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

public class TemplateDialogFragment extends RoboORMSherlockDialogFragment implements DialogInterface.OnClickListener {
	
	public interface OnTemplateDialogPickListener {
        void didPickTemplate(Template selectedTemplate);
	}
	
	private OnTemplateDialogPickListener mOnTemplateDialogPickListener;
	
    @Inject private TemplateProvider mTemplateProvider;
    @Inject private Prefs mPrefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Choose Template");
        // The entries must be in the same order as getSortedTemplates, because the checked index
        // and the tapped index both come from that list. If the stored template is not found,
        // indexOf gives -1 and no item is checked.
        b.setSingleChoiceItems(mTemplateProvider.getPrefEntries(), mTemplateProvider.getSortedTemplates().indexOf(mPrefs.getTemplate()), this);

        return b.create();
    }

    public void onClick(DialogInterface dialog, int which) {
    	Template selectedTemplate = mTemplateProvider.getSortedTemplates().get(which);
    	mPrefs.setTemplate(selectedTemplate);
    	dismiss();
    	// The listener is optional, so it is called only when one was set; it runs after the
    	// dialog is dismissed.
    	if (mOnTemplateDialogPickListener != null) mOnTemplateDialogPickListener.didPickTemplate(selectedTemplate);
    }
    public void setOnTemplateDialogPickListener(OnTemplateDialogPickListener onTemplateDialogPickListener) { mOnTemplateDialogPickListener = onTemplateDialogPickListener; }
}
