/*
 * A rounded frame that inflates its own layout and finds the button inside it. It labels the
 * button with how many items will be removed from the queue, and passes clicks on to an optional
 * listener. Callers set the listener and the removal count after construction. Each constructor
 * inflates the layout, so the button exists before either setter runs.
 */
package com.renvinia.android.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renvinia.R;
import com.renvinia.android.view.RoundedFrameLayout;

public final class AddAutoRemoveButton extends RoundedFrameLayout
{
  private Button removeButton;
  private AddAutoRemoveButtonListener listener;
  /**
   * Until setNumberOfRemovals is called, the label stays the text from the layout, because the
   * text is only updated in that setter.
   */
  private int numberOfRemovals = 1;

  public AddAutoRemoveButton(Context context) {
    super(context);
    inflateFromXml(context);
  }

  public AddAutoRemoveButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateFromXml(context);
  }

  public AddAutoRemoveButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateFromXml(context);
  }

  private final void inflateFromXml(Context context)
  {
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    layoutInflater.inflate(R.layout.add_auto_remove_button, this, true);

    // The button is looked up by a platform id in the inflated layout. Every later use checks it
    // for null, so a layout without that id leaves the view with no working button instead of
    // crashing.
    this.removeButton = (Button)this.findViewById(android.R.id.button1);
    if (this.removeButton != null) {
      this.removeButton.setOnClickListener(v -> handleRemoveClick(this, v));
    }

    if (this.removeButton != null) {
      // Clearing the transformation method shows the label exactly as set, not changed by the
      // theme (for example, into all caps).
      this.removeButton.setTransformationMethod(null);
    }
  }

  /**
   * When no listener is set, the click is simply ignored.
   */
  private static final void handleRemoveClick(AddAutoRemoveButton this_, View v) {
    AddAutoRemoveButtonListener listener = this_.listener;
    if (listener != null) {
      listener.didPushRemoveButton(this_);
    }
  }

  private final void updateRemoveButtonText()
  {
    // The count appears only when it is above one. A value of 3 gives "Remove 3 from queue", while
    // 1, 0 or a negative value gives "Remove from queue".
    String numberOfRemovalsString = this.numberOfRemovals <= 1 ? "" : " " + this.numberOfRemovals;
    if (this.removeButton != null) {
      this.removeButton.setText("Remove" + numberOfRemovalsString + " from queue");
    }
  }

  public final AddAutoRemoveButtonListener getListener() {
    return this.listener;
  }

  public final int getNumberOfRemovals() {
    return this.numberOfRemovals;
  }

  public final void setListener(AddAutoRemoveButtonListener addAutoRemoveButtonListener) {
    this.listener = addAutoRemoveButtonListener;
  }

  /**
   * Any int is accepted, and the label is refreshed right away.
   */
  public final void setNumberOfRemovals(int value) {
    this.numberOfRemovals = value;
    this.updateRemoveButtonText();
  }

  /**
   * Called with the button that was pressed, so one listener can serve several buttons.
   */
  public static interface AddAutoRemoveButtonListener
  {
    public void didPushRemoveButton(AddAutoRemoveButton addAutoRemoveButton);
  }
}
