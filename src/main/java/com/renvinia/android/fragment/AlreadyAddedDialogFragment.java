/*
 * Deprecated dialog that says an item is already in the collection and asks Yes or No, passing the
 * answer to a listener along with the fragment itself. The message and add mode are kept both in
 * fields and in the argument bundle, and onCreate reloads them from the arguments, so a recreated
 * dialog shows the same text. The listener is not stored in the arguments, so after recreation the
 * host must call setOnClickListener before a button is pressed.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvinia.android.service.AddAutoService;

@Deprecated
public class AlreadyAddedDialogFragment extends RoboORMSherlockDialogFragment {

  public static interface AlreadyAddedOnClickListener {
    public void onAlreadyAddedYesClicked(AlreadyAddedDialogFragment fragment);
    public void onAlreadyAddedNoClicked(AlreadyAddedDialogFragment fragment);
  }

  /**
   * Held only so the listener can read it back through getCollectionStatus when handling the
   * answer.
   */
  private AddAutoService.AddMode mCollectionStatus;
  private String mMessage;
  private AlreadyAddedOnClickListener mOnClickListener;
  private AlertDialog mAlertDialog;

  private static final String ARG_MESSAGE = "message";
  private static final String ARG_COLLECTION_STATUS = "collectionStatus";

  /**
   * Used by the system to recreate the dialog, after a rotation or a process restore. The message
   * and add mode come back from the arguments; the host sets the listener again.
   */
  public AlreadyAddedDialogFragment() {
  }

  public AlreadyAddedDialogFragment(String message, AlreadyAddedOnClickListener onClickListener, AddAutoService.AddMode collectionStatus ){
    mMessage = message;
    mOnClickListener = onClickListener;
    mCollectionStatus = collectionStatus;
    Bundle arguments = new Bundle();
    arguments.putString(ARG_MESSAGE, message);
    // Stored as Serializable, so onCreate casts it back to AddMode.
    arguments.putSerializable(ARG_COLLECTION_STATUS, collectionStatus);
    setArguments(arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the arguments rather than the fields, which are empty when the system built this
    // instance with the no-argument constructor.
    mMessage = getArguments().getString(ARG_MESSAGE);
    mCollectionStatus = (AddAutoService.AddMode) getArguments().getSerializable(ARG_COLLECTION_STATUS);
  }

  public AddAutoService.AddMode getCollectionStatus() {
    return mCollectionStatus;
  }

  public void setOnClickListener(AlreadyAddedOnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Not cancelable, so a back press or an outside tap cannot close the dialog without an answer.
    setCancelable(false);
    mAlertDialog = new AlertDialog.Builder(getActivity())
      .setTitle("Already in collection")
      .setMessage(mMessage)
      .setNegativeButton("No",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              // Passes this fragment so the listener can read getCollectionStatus for the chosen
              // answer.
              mOnClickListener.onAlreadyAddedNoClicked(AlreadyAddedDialogFragment.this);
          }
        }
      )
      .setPositiveButton("Yes",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mOnClickListener.onAlreadyAddedYesClicked(AlreadyAddedDialogFragment.this);
            }
          }
      )
      .create();
    return mAlertDialog;
  }
}
