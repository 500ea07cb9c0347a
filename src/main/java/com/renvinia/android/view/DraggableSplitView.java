/*
 * Lays out two panes, either side by side or stacked, with a thin themed separator between them
 * and a drag handle that moves the boundary. Each pane comes from a ResizableController, whose
 * view is added as a child and whose minimum size in dp limits the split during measuring. The
 * split is stored as a pixel offset, splitPosition, measured along the width for VERTICAL and
 * along the height for HORIZONTAL; a value of -1 means unset and is filled in from
 * defaultSplitPercent in onMeasure. Touches on the active drag handle update splitPosition and
 * request layout, and onMeasure clamps the value before onLayout places the children. The view is
 * itself a ResizableController, so split views can be nested.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvinia.R;
import com.renvinia.android.util.ResourceHelper;

public final class DraggableSplitView extends ViewGroup implements ResizableController {
  /**
   * VERTICAL places the panes left and right, so splitPosition is an x offset; HORIZONTAL stacks
   * them, so it is a y offset.
   */
  private DraggableSplitViewOrientation orientation;
  private View separator;
  /**
   * Thickness of the separator in dp. It is converted with dpToPx wherever pixels are needed, but
   * getMinimumSizeDp adds it as dp.
   */
  private final int splitterWidthDp;
  /**
   * Pixel offset of the separator's leading edge from this view's left or top. It stays -1 until
   * the first measure pass computes it from defaultSplitPercent.
   */
  private int splitPosition;
  /**
   * Fraction of the total size given to the first pane, used only while splitPosition is -1. Once
   * measuring has set a position, changing this has no effect unless the position is reset to -1.
   */
  private float defaultSplitPercent;
  /**
   * True from ACTION_DOWN on a drag handle until ACTION_UP or ACTION_CANCEL; move events are
   * ignored while it is false.
   */
  private boolean isDragging;
  private ResizableController firstController;
  private ResizableController secondController;
  private View verticalDragView;
  private View horizontalDragView;
  private DraggableSplitViewListener listener;
  /**
   * A single listener instance is shared by both drag handles, so whichever handle is attached
   * sends its touches to handleDragTouch with this view.
   */
  private final View.OnTouchListener dragOnTouchListener;

  public DraggableSplitView(Context context, AttributeSet attrs) {
    super(context, attrs);

    splitterWidthDp = 2;
    orientation = DraggableSplitViewOrientation.VERTICAL;
    splitPosition = -1;
    defaultSplitPercent = 0.5F;
    // The lambda captures this, so the static handler can read and write this instance's split
    // state.
    dragOnTouchListener = (view, event) -> handleDragTouch(this, view, event);

    initialize();
  }

  public DraggableSplitView(Context context) {
    super(context);
    splitterWidthDp = 2;
    orientation = DraggableSplitViewOrientation.VERTICAL;
    splitPosition = -1;
    defaultSplitPercent = 0.5F;
    dragOnTouchListener = (view, event) -> handleDragTouch(this, view, event);

    initialize();
  }

  public DraggableSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    splitterWidthDp = 2;
    orientation = DraggableSplitViewOrientation.VERTICAL;
    this.splitPosition = -1;
    this.defaultSplitPercent = 0.5f;
    this.dragOnTouchListener = (view, event) -> handleDragTouch(this, view, event);

    this.initialize();
  }

  public final DraggableSplitViewOrientation getOrientation() {
    return this.orientation;
  }

  public final void setOrientation(DraggableSplitViewOrientation orientation) {
    this.orientation = orientation;
    // Swaps which drag handle is attached. splitPosition keeps its pixel value and is clamped
    // against the new axis on the next measure pass.
    this.updateDragView();
  }

  public final float getDefaultSplitPercent() {
    return defaultSplitPercent;
  }

  public final void setDefaultSplitPercent(float defaultSplitPercent) {
    this.defaultSplitPercent = defaultSplitPercent;
  }

  public final int getSplitPosition() {
    return this.splitPosition;
  }

  public final void setSplitPosition(int splitPosition) {
    // Passing -1 makes the next measure recompute the position from defaultSplitPercent. Any other
    // value is clamped to the panes' minimum sizes during onMeasure, not here.
    this.splitPosition = splitPosition;
    requestLayout();
  }

  public final View getSeparator() {
    return this.separator;
  }

  public final void setSeparator(View separator) {
    // Removing the old separator first keeps only one separator child. onLayout places nothing
    // while this is null.
    if (this.separator != null) {
      this.removeView(this.separator);
    }
    this.separator = separator;
    if (separator != null) {
      this.addView(separator);
    }
  }

  public final ResizableController getFirstController() {
    return this.firstController;
  }

  public final void setFirstController(ResizableController controller) {
    // The old controller's view is detached before the new one is attached. The new view must not
    // already have a parent, because ViewGroup.addView rejects a child that is attached elsewhere.
    ResizableController resizableController = this.firstController;
    if (resizableController != null) {
      View view = resizableController.getResizableView();
      if (view != null) {
        this.removeView(view);
      }
    }

    this.firstController = controller;

    if (controller != null) {
      View view = controller.getResizableView();
      if (view != null) {
        this.addView(view);
      }
    }
  }

  public final ResizableController getSecondController() {
    return this.secondController;
  }

  /**
   * Mirrors setFirstController for the pane placed after the separator.
   */
  public final void setSecondController(ResizableController controller) {
    ResizableController resizableController = this.secondController;
    if (resizableController != null) {
      View view = resizableController.getResizableView();
      if (view != null) {
        this.removeView(view);
      }
    }

    this.secondController = controller;

    if (controller != null) {
      View view = controller.getResizableView();
      if (view != null) {
        this.addView(view);
      }
    }
  }

  public final View getVerticalDragView() {
    return this.verticalDragView;
  }

  /**
   * The touch listener is installed either way, but updateDragView adds the handle as a child only
   * when the orientation is VERTICAL.
   */
  public final void setVerticalDragView(View value) {
    View view = this.verticalDragView;
    if (view != null) {
      this.removeView(view);
    }

    this.verticalDragView = value;

    if (value != null) {
      value.setOnTouchListener(this.dragOnTouchListener);
    }

    this.updateDragView();
  }

  public final View getHorizontalDragView() {
    return this.horizontalDragView;
  }

  /**
   * Same as setVerticalDragView, except the handle is attached only in HORIZONTAL orientation.
   */
  public final void setHorizontalDragView(View value) {
    View view = this.horizontalDragView;
    if (view != null) {
      this.removeView(view);
    }

    this.horizontalDragView = value;

    if (value != null) {
      value.setOnTouchListener(this.dragOnTouchListener);
    }

    this.updateDragView();
  }

  public final DraggableSplitViewListener getListener() {
    return this.listener;
  }

  public final void setListener(DraggableSplitViewListener listener) {
    this.listener = listener;
  }

  /**
   * Divides by the width for VERTICAL and by the height otherwise; for example, splitPosition 300
   * in a vertical view 1200 px wide gives 0.25.
   */
  public final float getSplitPercentage() {
    float splitPos = (float) this.splitPosition;
    float totalDimension;
    float percentage;

    if (this.orientation == DraggableSplitViewOrientation.VERTICAL) {
      totalDimension = (float) this.getWidth();
    } else {
      totalDimension = (float) this.getHeight();
    }

    percentage = splitPos / totalDimension;

    return percentage;
  }

  /**
   * Before the view has a size, the fraction is kept as the default, which onMeasure applies only
   * if splitPosition is still -1. Afterwards it is converted to pixels at once, truncating toward
   * zero; for example, 0.3 of a vertical view 1000 px wide gives 300.
   */
  public final void setSplitPercentage(float percentage) {
    if (getWidth() == 0 || getHeight() == 0) {
      this.defaultSplitPercent = percentage;
    } else {
      int dimension;

      if (orientation == DraggableSplitViewOrientation.VERTICAL) {
        dimension = (int) ((float) this.getWidth() * percentage);
        this.splitPosition = dimension;
      } else {
        dimension = (int) ((float) this.getHeight() * percentage);
        this.splitPosition = dimension;
      }
    }

    requestLayout();
  }

  /**
   * Along the split axis the two minimums and the separator thickness add up; across it the larger
   * minimum wins. For example, in VERTICAL with a first pane of 100x50 dp and a second of 150x80
   * dp, the result is 252 wide (100 + 150 + 2) and 80 high. A missing controller or a null size
   * counts as 0 in both directions.
   */
  @Override
  public Size getMinimumSizeDp() {
    int minWidth;
    int minHeight;
    int firstMinWidth;
    int secondMinWidth;
    int firstMinHeight;
    int secondMinHeight;

    Size firstMinSize;
    Size secondMinSize;

    if (this.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
      firstMinSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (firstMinSize != null) {
        firstMinWidth = firstMinSize.getWidth();
      } else {
        firstMinWidth = 0;
      }

      secondMinSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (secondMinSize != null) {
        secondMinWidth = secondMinSize.getWidth();
      } else {
        secondMinWidth = 0;
      }

      minWidth = this.max(firstMinWidth, secondMinWidth);

      firstMinSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (firstMinSize != null) {
        firstMinHeight = firstMinSize.getHeight();
      } else {
        firstMinHeight = 0;
      }

      secondMinSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (secondMinSize != null) {
        secondMinHeight = secondMinSize.getHeight();
      } else {
        secondMinHeight = 0;
      }

      minHeight = firstMinHeight + secondMinHeight + this.splitterWidthDp;
    } else {
      firstMinSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (firstMinSize != null) {
        firstMinWidth = firstMinSize.getWidth();
      } else {
        firstMinWidth = 0;
      }

      secondMinSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (secondMinSize != null) {
        secondMinWidth = secondMinSize.getWidth();
      } else {
        secondMinWidth = 0;
      }

      minWidth = firstMinWidth + secondMinWidth + this.splitterWidthDp;

      firstMinSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (firstMinSize != null) {
        firstMinHeight = firstMinSize.getHeight();
      } else {
        firstMinHeight = 0;
      }

      secondMinSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (secondMinSize != null) {
        secondMinHeight = secondMinSize.getHeight();
      } else {
        secondMinHeight = 0;
      }

      minHeight = this.max(firstMinHeight, secondMinHeight);
    }

    return new Size(minWidth, minHeight);
  }

  /**
   * Returning this lets a split view be one pane of another split view, whose getMinimumSizeDp
   * then includes this view's combined minimum.
   */
  @Override
  public View getResizableView() {
    return this;
  }

  /**
   * Converts using the display density and truncates; for example, 2 dp at density 2.625 gives
   * 5.25, which becomes 5 px.
   */
  private final int dpToPx(int dp) {
    Resources resources = this.getResources();
    return (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        (float) dp,
        resources.getDisplayMetrics()
    );
  }

  /**
   * Takes the spec sizes directly as this view's size whatever the mode, then fits each pane to
   * its side of the split with EXACTLY specs. The steps run in a fixed order: fill in an unset
   * split, clamp it, make sure the pane views are children, then measure them.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // For example, a VERTICAL view 1000 px wide with the default 0.5 starts with splitPosition
    // 500.
    if (this.splitPosition == -1) {
      float totalSize;
      if (this.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
        totalSize = (float) height;
      } else {
        totalSize = (float) width;
      }
      this.splitPosition = (int) (totalSize * this.defaultSplitPercent);
    }

    this.validateSplitterPosition(width, height);

    View firstView;
    // Attaches any controller view that currently has no parent, so it is a child before it is
    // measured and laid out.
    if ((this.firstController == null || (firstView = this.firstController.getResizableView()) == null ? null : firstView.getParent()) == null) {
      View resizableView = this.firstController != null ? this.firstController.getResizableView() : null;
      if (resizableView != null) {
        this.addView(resizableView);
      }
    }

    View secondView;
    if ((this.secondController == null || (secondView = this.secondController.getResizableView()) == null ? null : secondView.getParent()) == null) {
      View resizableView = this.secondController != null ? this.secondController.getResizableView() : null;
      if (resizableView != null) {
        this.addView(resizableView);
      }
    }

    if (this.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
      int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

      View firstResizableView;
      if (this.firstController != null && (firstResizableView = this.firstController.getResizableView()) != null) {
        int heightSpec = MeasureSpec.makeMeasureSpec(this.splitPosition, MeasureSpec.EXACTLY);
        firstResizableView.measure(widthSpec, heightSpec);
      }

      View secondResizableView;
      if (this.secondController != null && (secondResizableView = this.secondController.getResizableView()) != null) {
        // The second pane gets what remains after the first pane and the separator; for example,
        // height 1000, split 600 and a 4 px separator leave 396.
        int heightSpec = MeasureSpec.makeMeasureSpec(height - (this.splitPosition + this.dpToPx(this.splitterWidthDp)), MeasureSpec.EXACTLY);
        secondResizableView.measure(widthSpec, heightSpec);
      }

      // The handle is measured UNSPECIFIED so it takes its preferred size, which onLayout uses to
      // center it on the separator.
      if (this.horizontalDragView != null) {
        this.horizontalDragView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED)
        );
      }
    } else {
      int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

      View firstResizableView;
      if (this.firstController != null && (firstResizableView = this.firstController.getResizableView()) != null) {
        int widthSpec = MeasureSpec.makeMeasureSpec(this.splitPosition, MeasureSpec.EXACTLY);
        firstResizableView.measure(widthSpec, heightSpec);
      }

      View secondResizableView;
      if (this.secondController != null && (secondResizableView = this.secondController.getResizableView()) != null) {
        int widthSpec = MeasureSpec.makeMeasureSpec(width - (this.splitPosition + this.dpToPx(this.splitterWidthDp)), MeasureSpec.EXACTLY);
        secondResizableView.measure(widthSpec, heightSpec);
      }

      if (this.verticalDragView != null) {
        this.verticalDragView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED)
        );
      }
    }

    this.setMeasuredDimension(width, height);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Children are placed in this view's own coordinates, so only the size is taken from the
    // bounds.
    int availableWidth = right - left;
    int availableHeight = bottom - top;

    int splitterWidthPx = this.dpToPx(this.splitterWidthDp);

    // If either pane view or the separator is missing, nothing is laid out at all, including the
    // drag handle.
    if (this.firstController == null) return;
    View firstView = this.firstController.getResizableView();
    if (firstView == null) return;

    View separatorView = this.separator;
    if (separatorView == null) return;

    if (this.secondController == null) return;
    View secondView = this.secondController.getResizableView();
    if (secondView == null) return;

    switch (this.orientation) {
      case HORIZONTAL: {
        // First pane on top, the separator directly below it, and the second pane filling down to
        // the bottom edge.
        firstView.layout(0, 0, availableWidth, this.splitPosition);

        int separatorTop = this.splitPosition;
        separatorView.layout(0, separatorTop, availableWidth, separatorTop + splitterWidthPx);

        int secondTop = this.splitPosition + splitterWidthPx;
        secondView.layout(0, secondTop, availableWidth, availableHeight);

        int dragWidth = 0;
        if (this.horizontalDragView != null) {
          dragWidth = this.horizontalDragView.getMeasuredWidth();
        }
        int dragHeight = 0;
        if (this.horizontalDragView != null) {
          dragHeight = this.horizontalDragView.getMeasuredHeight();
        }

        int dragLeft = (availableWidth - dragWidth) / 2;
        // Centers the handle on the middle of the separator. With split 600, a 4 px separator and
        // a handle 40 high, the top is 600 + 2 - 20 = 582; the handle is also centered across the
        // width.
        int dragTop = this.splitPosition + (splitterWidthPx / 2) - (dragHeight / 2);

        if (this.horizontalDragView != null) {
          this.horizontalDragView.layout(dragLeft, dragTop, dragLeft + dragWidth, dragTop + dragHeight);
        }
        if (this.horizontalDragView != null) {
          // Moving the handle to the end of the child order draws it above the panes and the
          // separator, and gives it touches first where they overlap.
          this.horizontalDragView.bringToFront();
        }
        break;
      }

      case VERTICAL: {
        // Side-by-side form of the same arrangement: first pane on the left, then the separator,
        // then the second pane out to the right edge.
        firstView.layout(0, 0, this.splitPosition, availableHeight);

        int separatorLeft = this.splitPosition;
        separatorView.layout(separatorLeft, 0, separatorLeft + splitterWidthPx, availableHeight);

        int secondLeft = this.splitPosition + splitterWidthPx;
        secondView.layout(secondLeft, 0, availableWidth, availableHeight);

        int dragWidth = 0;
        if (this.verticalDragView != null) {
          dragWidth = this.verticalDragView.getMeasuredWidth();
        }
        int dragHeight = 0;
        if (this.verticalDragView != null) {
          dragHeight = this.verticalDragView.getMeasuredHeight();
        }

        int dragLeft = this.splitPosition + (splitterWidthPx / 2) - (dragWidth / 2);
        int dragTop = (availableHeight - dragHeight) / 2;

        if (this.verticalDragView != null) {
          this.verticalDragView.layout(dragLeft, dragTop, dragLeft + dragWidth, dragTop + dragHeight);
        }
        if (this.verticalDragView != null) {
          this.verticalDragView.bringToFront();
        }
        break;
      }
    }
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return true;
  }

  /**
   * Clamps splitPosition in pixels: it is first raised to the first pane's minimum, then lowered
   * so the second pane keeps its minimum. The second check runs last, so the second pane's minimum
   * wins when both cannot fit. Example at density 2: first minimum 100 dp (200 px), second 150 dp
   * (300 px), separator 4 px, width 1000, split 800. Then 1000 - 804 = 196 < 300, so the split
   * becomes 1000 - 4 - 300 = 696.
   */
  private final void validateSplitterPosition(int width, int height) {
    if (this.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
      Size minSize;
      int firstMinHeightPx;
      int firstMinHeightDp;
      int secondMinHeightPx;
      int secondMinHeightDp;
      int maxHeight;

      minSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (minSize != null) {
        firstMinHeightDp = minSize.getHeight();
      } else {
        firstMinHeightDp = 0;
      }
      firstMinHeightPx = this.dpToPx(firstMinHeightDp);

      minSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (minSize != null) {
        secondMinHeightDp = minSize.getHeight();
      } else {
        secondMinHeightDp = 0;
      }
      secondMinHeightPx = this.dpToPx(secondMinHeightDp);

      if (this.splitPosition < firstMinHeightPx) {
        this.splitPosition = firstMinHeightPx;
      }

      maxHeight = height - (this.splitPosition + this.dpToPx(this.splitterWidthDp));
      if (maxHeight < secondMinHeightPx) {
        this.splitPosition = height - this.dpToPx(this.splitterWidthDp) - secondMinHeightPx;
      }
    } else {
      Size minSize;
      int firstMinWidthPx;
      int firstMinWidthDp;
      int secondMinWidthPx;
      int secondMinWidthDp;
      int maxWidth;

      minSize = this.firstController != null ? this.firstController.getMinimumSizeDp() : null;
      if (minSize != null) {
        firstMinWidthDp = minSize.getWidth();
      } else {
        firstMinWidthDp = 0;
      }
      firstMinWidthPx = this.dpToPx(firstMinWidthDp);

      minSize = this.secondController != null ? this.secondController.getMinimumSizeDp() : null;
      if (minSize != null) {
        secondMinWidthDp = minSize.getWidth();
      } else {
        secondMinWidthDp = 0;
      }
      secondMinWidthPx = this.dpToPx(secondMinWidthDp);

      if (this.splitPosition < firstMinWidthPx) {
        this.splitPosition = firstMinWidthPx;
      }

      maxWidth = width - (this.splitPosition + this.dpToPx(this.splitterWidthDp));
      if (maxWidth < secondMinWidthPx) {
        this.splitPosition = width - this.dpToPx(this.splitterWidthDp) - secondMinWidthPx;
      }
    }
  }

  private final int max(int a, int b) {
    return a > b ? a : b;
  }

  /**
   * Every constructor calls this, so the separator is created and added before any pane. Its color
   * comes from a theme attribute resolved through the view's context.
   */
  private final void initialize() {
    this.separator = new View(this.getContext());

    Context context = this.getContext();

    int separatorColor;
    View separatorView;

    separatorColor = ResourceHelper.Companion.getColorForAttr(context, R.attr.themedDraggableSplitViewSeparatorColor);
    separatorView = this.separator;
    if (separatorView != null) {
      separatorView.setBackgroundColor(separatorColor);
      this.addView(separatorView);
    }
  }

  /**
   * Removes both handles, then re-adds only the one that matches the current orientation, so at
   * most one handle is a child. Re-adding also places that handle after the panes in the child
   * order.
   */
  private final void updateDragView() {
    if (this.horizontalDragView != null) {
      this.removeView(this.horizontalDragView);
    }
    if (this.verticalDragView != null) {
      this.removeView(this.verticalDragView);
    }

    if (this.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
      if (this.horizontalDragView != null) {
        this.addView(this.horizontalDragView);
      }
    } else {
      if (this.verticalDragView != null) {
        this.addView(this.verticalDragView);
      }
    }
  }

  // Moves the split position with the drag handle and reports drag start, progress and end.
  private static final boolean handleDragTouch(DraggableSplitView splitView, View sender, MotionEvent event) {
    if (sender == null) {
      return false;
    } else if (event != null) {
      // Captured before any change, so a move that lands on the same pixel triggers neither a
      // layout nor a listener call.
      int oldSplitPosition = splitView.splitPosition;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          // Returning true for the down event keeps the rest of this gesture's move and up events
          // coming to the handle.
          splitView.isDragging = true;

          splitView.performHapticFeedback(1);

          DraggableSplitViewListener listener = splitView.listener;
          if (listener != null) {
            listener.onDraggableSplitViewDidStartDragging(splitView);
          }
          return true;
        }

        // An up or cancel event only ends a drag that a down event started.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          if (splitView.isDragging) {
            splitView.isDragging = false;

            DraggableSplitViewListener listener = splitView.listener;
            if (listener != null) {
              listener.onDraggableSplitViewDidEndDragging(splitView);
            }
            return true;
          }
          return false;

        case MotionEvent.ACTION_MOVE:
          if (splitView.isDragging) {
            if (splitView.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
              // event.getY() is relative to the handle, so adding the handle's top gives a y in
              // this view's coordinates; for example, a handle top of 582 and a touch at y 10 give
              // a split of 592. The value is not clamped here; clamping happens in the onMeasure
              // pass that requestLayout triggers, so the drag listener sees the unclamped value.
              splitView.splitPosition = (int)((float) sender.getTop() + event.getY());
            } else {
              splitView.splitPosition = (int)((float) sender.getLeft() + event.getX());
            }

            if (oldSplitPosition != splitView.splitPosition) {
              splitView.requestLayout();
              DraggableSplitViewListener listener = splitView.listener;
              if (listener != null) {
                listener.onDraggableSplitViewDidDrag(splitView);
              }
            }
            return true;
          }
          return false;

        default:
          return false;
      }
    } else {
      return false;
    }
  }
}
