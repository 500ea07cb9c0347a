/*
 * Turns book barcode lookups into list rows for the shared core search screen.
 * getFlexibleItemsForCoreItems maps each search entry to a no-results row or a result row. Each
 * row is paired with one of two view-holder factories that are created once per fragment. The view
 * holders bind the ISBN, search state, cover, title, author and format. When a front cover exists,
 * tapping the cover asks the fragment's listener to show it full size. onViewCreated pads the
 * bottom toolbar for window insets.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.util.InitialPadding;
import com.renvinia.android.util.ViewUtilKtKt;
import com.renvinia.javamobile.android.books.R;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CoreSearchFragmentBooks extends CoreSearchFragment<CoreSearchBooks> {

    /**
     * One factory of each kind is shared by every row this fragment builds.
     */
    private final NoResultsViewHolderFactoryBooks mNoResultsViewHolderFactoryBooks = new NoResultsViewHolderFactoryBooks();
    private final SingleResultsViewHolderFactoryBooks mSingleResultsViewHolderFactoryBooks = new SingleResultsViewHolderFactoryBooks();

    /**
     * Inner classes, so the holders they create can reach the enclosing fragment's listener and
     * helpers.
     */
    public final class NoResultsViewHolderFactoryBooks extends CoreFragment.ViewHolderFactory<NoResultsViewHolderBooks> {
        @Override
        public NoResultsViewHolderBooks getNewViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            return new NoResultsViewHolderBooks(view, adapter);
        }
    }

    public final class SingleResultsViewHolderFactoryBooks extends CoreFragment.ViewHolderFactory<SingleResultViewHolderBooks> {
        @Override
        public SingleResultViewHolderBooks getNewViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            return new SingleResultViewHolderBooks(view, adapter);
        }
    }

    /**
     * Holder for entries with no matches. It shows the scanned ISBN and whether the lookup is
     * still running.
     */
    public final class NoResultsViewHolderBooks extends CoreSearchFragment<CoreSearchBooks>.NoResultsViewHolder<CoreSearchBooks> {
        private final TextView mTopTextView;
        private final TextView mBarcodeTextView;
        private final ProgressBar mProgressBar;

        public NoResultsViewHolderBooks(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            super(view, adapter);
            View findViewById = view.findViewById(R.id.topTextView);
            this.mTopTextView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.bottomTextView);
            this.mBarcodeTextView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.progressBar);
            this.mProgressBar = (ProgressBar) findViewById3;
        }

        public void bind(@NonNull CoreSearchBooks model) {
            super.bind(model);
            // The ISBN is set before the branch, so it appears in both the searching and the
            // finished state.
            this.mBarcodeTextView.setText(model.getIsbn());
            if (model.isSearching()) {
                this.mTopTextView.setText("Searching...");
                this.mProgressBar.setVisibility(0);
                // The early return keeps the "No Results" text from replacing the searching text.
                return;
            }
            this.mTopTextView.setText("No Results");
            this.mProgressBar.setVisibility(8);
        }
    }

    /**
     * Pairs a search entry with the no-results factory; its behavior comes from the base item.
     */
    public final class NoResultsItemBooks extends CoreSearchFragment<CoreSearchBooks>.NoResultsItem<CoreSearchBooks, NoResultsViewHolderBooks, NoResultsViewHolderFactoryBooks> {
        public NoResultsItemBooks(@NonNull CoreSearchBooks model, @NonNull NoResultsViewHolderFactoryBooks viewHolderFactory) {
            super(model, viewHolderFactory);
        }
    }

    /**
     * Holder for entries with at least one match. The thumbnail field is package-visible so the
     * click listener below can pass it on.
     */
    public final class SingleResultViewHolderBooks extends CoreSearchFragment<CoreSearchBooks>.SingleResultViewHolder<CoreSearchBooks> {
        final ImageView mThumbImageView;
        private final TextView mTitleTextView;
        private final TextView mAuthorTextView;
        private final TextView mFormatBarcodeTextView;

        public SingleResultViewHolderBooks(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            super(view, adapter);
            View findViewById = view.findViewById(R.id.thumb);
            this.mThumbImageView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.topTextView);
            this.mTitleTextView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.authorTextView);
            this.mAuthorTextView = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.formatBarcodeTextView);
            this.mFormatBarcodeTextView = (TextView) findViewById4;
        }

        public void bind(@NonNull CoreSearchBooks model) {
            super.bind(model);
            // The cast requires the entry's result to be a book result; any other type throws
            // here.
            CoreSearchResultBooks searchResult = (CoreSearchResultBooks) model.getSearchResult();
            int thumbWidth = getResources().getDimensionPixelSize(R.dimen.mainListCoverSizeWidth);
            int thumbHeight = getResources().getDimensionPixelSize(R.dimen.mainListCoverSizeHeight);
            // The cover is scaled to fit inside the list's cover size while keeping its aspect
            // ratio. The placeholder shows until the image loads.
            Picasso.get().load(searchResult.getDisplayThumbCover()).resize(thumbWidth, thumbHeight).centerInside().placeholder(com.renvinia.R.drawable.cover_placeholder_thumb).into(this.mThumbImageView, null);
            this.mTitleTextView.setText(searchResult.getTitle());
            TextView textView = this.mAuthorTextView;
            String author = searchResult.getAuthor();
            textView.setText(author);
            // The ISBN comes first and the format second, with " - " between them.
            this.mFormatBarcodeTextView.setText(CLZStringUtils.concatWithSeparator(searchResult.getIsbn(), searchResult.getFormat(), " - "));
            final String displayFrontCover = searchResult.getDisplayFrontCover();
            // Holders are reused for other rows, so both branches must set the thumbnail's click
            // state. Otherwise a cover with no front image could keep an earlier row's listener.
            if (!TextUtils.isEmpty(displayFrontCover)) {
                ImageView imageView = this.mThumbImageView;
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(@Nullable View v) {
                        // The listener is looked up at tap time, not bind time, so one set or
                        // cleared after binding is honored.
                        if (CoreSearchFragmentBooks.this.getListener() != null) {
                            CoreSearchFragment.CoreSearchFragmentListener listener = CoreSearchFragmentBooks.this.getListener();
                            CoreSearchFragmentBooks coreSearchFragmentBooks = CoreSearchFragmentBooks.this;
                            String str = displayFrontCover;
                            listener.shouldShowFullCover(coreSearchFragmentBooks, str, SingleResultViewHolderBooks.this.mThumbImageView);
                        }
                    }
                });
                return;
            }
            // Clearing the listener alone would leave the view clickable, so clickability is also
            // turned off.
            this.mThumbImageView.setOnClickListener(null);
            this.mThumbImageView.setClickable(false);
        }

        /**
         * Delegates title highlighting for an entry that already exists to the enclosing fragment,
         * with both flags false.
         */
        public void updateExist(@NonNull CoreSearchBooks existingItem) {
            CoreSearchResultBooks searchResult = (CoreSearchResultBooks) existingItem.getSearchResult();
            CoreSearchFragmentBooks.this.setHighLightedIfExists(false, searchResult, false, this.mTitleTextView);
        }

    }

    /**
     * Pairs a search entry with the result factory; its behavior comes from the base item.
     */
    public final class SingleResultItemBooks extends CoreSearchFragment<CoreSearchBooks>.SingleResultItem<CoreSearchBooks, SingleResultViewHolderBooks, SingleResultsViewHolderFactoryBooks> {
        public SingleResultItemBooks(@NonNull CoreSearchBooks model, @NonNull SingleResultsViewHolderFactoryBooks viewHolderFactory) {
            super(model, viewHolderFactory);
        }
    }

    @NonNull
    public List<AbstractFlexibleItem> getFlexibleItemsForCoreItems(@NonNull List<CoreSearchBooks> results) {
        List flexItems = new ArrayList<AbstractFlexibleItem<?>>();
        for (CoreSearchBooks coreSearch : results) {
            // A size of zero or more always matches one branch, so every entry yields exactly one
            // row. For example, entries with 0 and 3 matches give one no-results row and one
            // result row, in input order.
            if (coreSearch.getCoreSearchResults().size() == 0) {
                flexItems.add(new NoResultsItemBooks(coreSearch, mNoResultsViewHolderFactoryBooks));
            } else if (coreSearch.getCoreSearchResults().size() >= 1) {
                flexItems.add(new SingleResultItemBooks(coreSearch, mSingleResultsViewHolderFactoryBooks));
            }
        }
        return flexItems;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pad the bottom toolbar by the bottom window inset
        ViewUtilKtKt.doOnApplyWindowInsetsPadding(mBottomToolbar, (Function3<View, WindowInsetsCompat, InitialPadding, Unit>)
                (view2, insets, initialPadding) -> {
                    View root = view2;
                    int initialPaddingBottom = initialPadding.getBottom();
                    // The bottom inset for the given type mask is added to the toolbar's initial
                    // bottom padding rather than its current one. That way, repeated inset passes
                    // replace the extra padding instead of piling it up.
                    Insets pixels = insets.getInsets(519);
                    int navBarBottom = pixels.bottom;
                    root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), initialPaddingBottom + navBarBottom);
                    return Unit.INSTANCE;
                }
        );
    }

}
