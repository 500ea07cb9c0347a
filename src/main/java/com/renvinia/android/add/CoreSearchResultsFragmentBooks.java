/*
 * Books version of the search results list: each result becomes one flat SingleItemBooks row,
 * never a parent with children, and the can't-find row reads "Not found? Add this book manually".
 * Rows show a thumbnail loaded by Picasso at the list cover size, the title, the author, and the
 * ISBN joined to the format. Tapping a thumbnail asks the listener to show the large cover, but
 * only when the result has one. The recycler view gets extra bottom padding from the window insets
 * so the last rows can scroll clear of the system bars.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.util.InitialPadding;
import com.renvinia.android.util.ViewUtilKtKt;
import com.renvinia.javamobile.android.books.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

public final class CoreSearchResultsFragmentBooks extends CoreSearchResultsFragment<CoreSearchResultBooks> {
    /**
     * Created once per fragment and shared by every row item that getFlexibleItemsForCoreItems and
     * getNewCantFindItem build.
     */
    private final SingleViewHolderFactoryBooks mSingleViewHolderFactoryBooks = new SingleViewHolderFactoryBooks();
    private final CantFindViewHolderFactoryBooks mCantFindViewHolderFactoryBooks = new CantFindViewHolderFactoryBooks();

    public final class SingleItemBooks extends SingleItem<CoreSearchResultBooks, SingleViewHolderBooks> {
        public SingleItemBooks(CoreFragment.ViewHolderFactory<SingleViewHolderBooks> factory, CoreSearchResultBooks coreSearchResult) {
            super(factory, coreSearchResult);
        }
    }

    public final class CantFindItemBooks extends CantFindItem<CantFindViewHolderBooks> {
        public CantFindItemBooks(CoreFragment.ViewHolderFactory<CantFindViewHolderBooks> cantFindViewHolderFactoryBooks) {
            super(cantFindViewHolderFactoryBooks);
        }
    }

    /**
     * Passed to doOnApplyWindowInsetsPadding as the callback. It returns Unit to fit the Kotlin
     * function type that call expects.
     */
    private static final Unit applyInsetsPadding(View view,
                                                 WindowInsetsCompat insets,
                                                 InitialPadding initialPadding) {
        // inset type mask
        Insets systemBars = insets.getInsets(519);
        // The bottom padding is the initial bottom plus the bar inset: 16 px initial and a 48 px
        // inset give 64 px. Starting from the initial value rather than the current padding keeps
        // repeated inset passes from stacking. Left, top and right keep their current values.
        int paddingBottom = initialPadding.getBottom() + systemBars.bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);

        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With clipping off, rows draw into the padded bottom area instead of being cut off at its
        // edge.
        getRecyclerView().setClipToPadding(false);

        RecyclerView recyclerView = getRecyclerView();
        ViewUtilKtKt.doOnApplyWindowInsetsPadding(
            recyclerView, CoreSearchResultsFragmentBooks::applyInsetsPadding);
    }

    public final class SingleViewHolderBooks extends SingleViewHolder<CoreSearchResultBooks> {
        final ImageView mThumbImageView;
        private final TextView mTitleTextView;
        private final TextView mAuthorTextView;
        private final TextView mFormatBarcodeTextView;

        public SingleViewHolderBooks(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            View thumbView = view.findViewById(R.id.thumb);

            mThumbImageView = (ImageView) thumbView;
            mTitleTextView = (TextView) view.findViewById(R.id.topTextView);
            mAuthorTextView = (TextView) view.findViewById(R.id.authorTextView);
            mFormatBarcodeTextView = (TextView) view.findViewById(R.id.formatBarcodeTextView);
        }

        @Override
        public void bind(CoreSearchResultBooks coreSearchResultBook) {
            super.bind(coreSearchResultBook);

            // Picasso resizes to these pixel sizes, and centerInside keeps the whole image within
            // them without cropping.
            int width = getResources().getDimensionPixelSize(R.dimen.mainListCoverSizeWidth);
            int height = getResources().getDimensionPixelSize(R.dimen.mainListCoverSizeHeight);
            RequestCreator creator = Picasso.get().load(coreSearchResultBook.getThumbURLString());
            creator.resize(width, height);
            creator.centerInside();
            // The placeholder comes from the shared com.renvinia resources, while the view ids
            // come from the books R class.
            creator.placeholder(com.renvinia.R.drawable.cover_placeholder_thumb);
            creator.into(mThumbImageView, null);

            mTitleTextView.setText(coreSearchResultBook.getTitle());

            mAuthorTextView.setText(coreSearchResultBook.getAuthor());

            // The ISBN and the format are joined with " - ".
            mFormatBarcodeTextView.setText(CLZStringUtils.concatWithSeparator(coreSearchResultBook.getIsbn(), coreSearchResultBook.getFormat(), " - "));

            // Holders are recycled, so both branches set the listener. Without the else branch, a
            // row with no large cover would keep the previous result's click handler.
            if (!TextUtils.isEmpty(coreSearchResultBook.getCoverLargeUrl())) {
                mThumbImageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at tap time, so whichever listener is set when
                            // the tap happens is the one used, even if it changed after binding.
                            if (getListener() != null) {
                                getListener().shouldShowFullCover(
                                    CoreSearchResultsFragmentBooks.this,
                                    coreSearchResultBook.getCoverLargeUrl(),
                                    mThumbImageView);
                            }
                        }
                    });
            } else {
                // setOnClickListener had made the view clickable, so clickable is reset here
                // explicitly.
                mThumbImageView.setOnClickListener(null);
                mThumbImageView.setClickable(false);
            }
        }

        @Override
        public void updateExists(CoreSearchResultBooks coreSearchResultBook) {
            // Only the title view is passed for highlighting.
            setHighLightedIfExists(false, coreSearchResultBook, false, mTitleTextView);
        }
    }

    public final class CantFindViewHolderBooks extends CantFindViewHolder {
        private final TextView mTextView;

        public CantFindViewHolderBooks(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            mTextView = (TextView) view.findViewById(R.id.topTextView);
        }

        @Override
        public void bind() {
            super.bind();

            // Fixed English text rather than a string resource.
            mTextView.setText("Not found? Add this book manually");
        }
    }

    public final class SingleViewHolderFactoryBooks extends ViewHolderFactory<SingleViewHolderBooks> {
        @Override
        public SingleViewHolderBooks getNewViewHolder(View view, FlexibleAdapter adapter) {
            return new SingleViewHolderBooks(view, adapter);
        }
    }

    public final class CantFindViewHolderFactoryBooks extends ViewHolderFactory<CantFindViewHolderBooks> {
        @Override
        public CantFindViewHolderBooks getNewViewHolder(View view, FlexibleAdapter adapter) {
            return new CantFindViewHolderBooks(view, adapter);
        }
    }

    @Override
    public List<AbstractFlexibleItem> getFlexibleItemsForCoreItems(List<CoreSearchResultBooks> coreItems) {
        List<AbstractFlexibleItem> retItems = new ArrayList<>();
        for (CoreSearchResultBooks coreSearchResult : coreItems) {
            // A null entry throws NullPointerException and no list is returned; coreItems itself
            // must not be null either.
            SingleItemBooks newItem = new SingleItemBooks(mSingleViewHolderFactoryBooks, Objects.requireNonNull(coreSearchResult));
            retItems.add(newItem);
        }
        return retItems;
    }

    @Override
    public CoreSearchResultsFragment<CoreSearchResultBooks>.CantFindItem<?> getNewCantFindItem() {
        // Builds a new instance on each call, in line with CantFindItem's identity equality.
        return new CantFindItemBooks(mCantFindViewHolderFactoryBooks);
    }
}
