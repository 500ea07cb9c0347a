/*
 * Shows at most one EditReadEvent in an inflated layout. While none is set it shows a placeholder
 * container; after setReadEvent it shows a cell with status, dates, reader and pages read. The add
 * button and taps on the cell go to an optional Listener, so the caller opens its own editor and
 * hands the result back through setReadEvent, while the cell's delete button clears the event
 * here. hasContent is just whether an event is held, and updateBackground switches between the
 * theme color and the edit_border drawable on that basis.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.javamobile.android.books.databinding.EditMultipleReadEventBinding;
import com.renvinia.javamobile.android.books.databinding.EditReadHistoryCellBinding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EMEditReadEventView<T> extends EditMultipleField<T> {

	/**
	 * Inflated with attachToRoot false, so parent only supplies layout params; the root becomes
	 * visible only where getViewFor's result is added.
	 */
	private final EditMultipleReadEventBinding binding;
	/**
	 * Inflated straight into readEventCellContainer, so showing or hiding that container shows or
	 * hides the cell.
	 */
	private final EditReadHistoryCellBinding cellBinding;

	/**
	 * May stay null; both click handlers check it before calling.
	 */
	private Listener listener;
	private EditReadEvent readEvent;

	public interface Listener {
		void addReadEventButtonPushed();
		void editReadEventButtonPushed(@NotNull EditReadEvent readEvent);
	}


	public EMEditReadEventView(@NotNull Context context, @NotNull String fieldText, @Nullable ViewGroup parent) {
		super(fieldText);


		binding = EditMultipleReadEventBinding.inflate(LayoutInflater.from(context), parent, false);
		cellBinding = EditReadHistoryCellBinding.inflate(LayoutInflater.from(context), binding.readEventCellContainer, true);

		// The field is read at click time, so a listener set after construction still receives the
		// push.
		binding.addReadEventButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.addReadEventButtonPushed();
			}
		});

		// readEvent is still null here, so the placeholder shows and the empty tint is applied.
		updateUi();
		updateBackground();
	}

	public final EditReadEvent getReadEvent() {
		return readEvent;
	}

	public final Listener getListener() {
		return listener;
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	private void updateBackground() {
		if (!hasContent()) {
				TypedValue themedEditMultipleBackground = new TypedValue();
			binding.getRoot().getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			// Clears any border drawable first, so the empty state shows only the theme color.
			binding.getRoot().setBackgroundResource(0);
			binding.getRoot().setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			binding.getRoot().setBackgroundColor(0);
			binding.getRoot().setBackgroundResource(R.drawable.edit_border);
		}

	}

	@Override
	public boolean valueIsValid() {
		// Any state, including no event at all, is reported as valid.
		return true;
	}

	@Override
	public boolean hasContent() {
		return readEvent != null;
	}

	@Override
	public void validateValue() {}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		return binding.getRoot();
	}

	private void updateUi() {
		if (readEvent != null) {
			binding.noReadEventsYetContainer.setVisibility(View.GONE);
			binding.readEventCellContainer.setVisibility(View.VISIBLE);
		} else {
			binding.noReadEventsYetContainer.setVisibility(View.VISIBLE);
			binding.readEventCellContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The event must be non-null, because its getters are called at once; clearing happens through
	 * the delete button, which sets the field to null directly.
	 */
	public final void setReadEvent(EditReadEvent readEvent) {
		this.readEvent = readEvent;

		cellBinding.statusTextView.setText(readEvent.getReadingStatus().getDisplayName());

		// A year of 0 or less means the date is unset. Both years set gives "start - end", only
		// one gives a "Start: " or "End: " prefix, and neither hides the date line.
		if (readEvent.getStartDateYear() > 0 && readEvent.getEndDateYear() > 0) {
			String startDate = CLZStringUtils.localizedDate(readEvent.getStartDateYear(), readEvent.getStartDateMonth(), readEvent.getStartDateDay(), true);
			String endDate = CLZStringUtils.localizedDate(readEvent.getEndDateYear(), readEvent.getEndDateMonth(), readEvent.getEndDateDay(), true);
			cellBinding.dateTextView.setText(startDate + " - " + endDate);
			cellBinding.dateTextView.setVisibility(View.VISIBLE);
		} else if (readEvent.getStartDateYear() > 0) {
			String startDate = CLZStringUtils.localizedDate(readEvent.getStartDateYear(), readEvent.getStartDateMonth(), readEvent.getStartDateDay(), true);
			cellBinding.dateTextView.setText("Start: " + startDate);
			cellBinding.dateTextView.setVisibility(View.VISIBLE);
		} else if (readEvent.getEndDateYear() > 0) {
			String endDate = CLZStringUtils.localizedDate(readEvent.getEndDateYear(), readEvent.getEndDateMonth(), readEvent.getEndDateDay(), true);
			cellBinding.dateTextView.setText("End: " + endDate);
			cellBinding.dateTextView.setVisibility(View.VISIBLE);
		} else {
			cellBinding.dateTextView.setVisibility(View.GONE);
		}

		// A null or empty reader name hides the line, so a blank value from an earlier event is
		// not left showing.
		if (readEvent.getReadBy() != null && readEvent.getReadBy().length() != 0) {
			cellBinding.readByTextView.setText(readEvent.getReadBy());
			cellBinding.readByTextView.setVisibility(View.VISIBLE);
		} else {
			cellBinding.readByTextView.setVisibility(View.GONE);
		}

		// Zero or negative page counts hide the line.
		if (readEvent.getPagesRead() > 0) {
			SpannableStringBuilder text = new SpannableStringBuilder();
			text.append(String.valueOf(readEvent.getPagesRead()));
			cellBinding.pagesReadTextView.setText(text);
			cellBinding.pagesReadTextView.setVisibility(View.VISIBLE);
		} else {
			cellBinding.pagesReadTextView.setVisibility(View.GONE);
		}

		// Handlers are replaced on each call. Delete only nulls the field and refreshes, so the
		// old texts stay in the now hidden cell until the next setReadEvent.
		cellBinding.deleteButton.setOnClickListener(view -> {
			this.readEvent = null;
			updateBackground();
			updateUi();
		});

		cellBinding.getRoot().setOnClickListener(view -> {
			if (listener != null) {
				// Passes the event given to this call; a later setReadEvent replaces this handler,
				// so a tap always reports the latest one.
				listener.editReadEventButtonPushed(readEvent);
			}
		});

		// Both refreshes run last, so the border and the visible container match the new event.
		updateBackground();
		updateUi();
	}
}
