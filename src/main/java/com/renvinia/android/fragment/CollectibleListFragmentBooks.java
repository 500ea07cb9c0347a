/*
 * Supplies the book-specific parts of a collectible list screen. It provides a thumbnail grid and
 * scale type, list rows that grow with the system font scale, and a card layout whose holders fill
 * title, author, year, cover and a status bar from a book result. The base fragment calls these
 * getters and factories. Each card's bind lets the parent bind first, then cancels any pending
 * image load on the reused image view and fills the fields. When the book has no full cover path,
 * bind reports it to the fragment's no-cover listener.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvinia.android.database.PartialResult;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.main.IListViewItem;
import com.renvinia.javamobile.android.books.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.Objects;


/**
 * @noinspection rawtypes
 */
public final class CollectibleListFragmentBooks extends CollectibleListFragment {

    /**
     * One instance is returned by every call to getThumbLayoutGrid, so the grid's center-inside
     * scaling is fixed for the fragment's lifetime.
     */
    private final BasicThumbLayoutGrid basicThumbLayoutGrid = new BasicThumbLayoutGrid(ImageView.ScaleType.CENTER_INSIDE);
    private final ThumbViewScaleType thumbnailViewScaleType = ThumbViewScaleType.ASPECT_FIT;

    @Override
    public CardViewLayout getNewCardViewLayout(Context context) {
        return new CardViewBook(context);
    }

    @Override
    public IListViewItem getNewListViewItemForContext(Context context, ViewGroup parent) {
        // increase the height of list views for larger font sizes

        float fontScale = getResources().getConfiguration().fontScale;
        // Inflating against the parent without attaching gives the row layout params to scale
        // below; the root of that layout must implement IListViewItem or the cast fails.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.listviewitem, parent, false);
        IListViewItem listViewItem = (IListViewItem) inflate;

        ViewGroup.LayoutParams layoutParams = listViewItem.getView().getLayoutParams();
        // The height is scaled only when the row has layout params. For example, a 72 px row at
        // font scale 1.3 becomes 93 px, since the cast truncates 93.6.
        if (layoutParams != null) {
            layoutParams.height = (int)(layoutParams.height * fontScale);

            ImageView cover = listViewItem.getView().findViewById(R.id.listviewitemcover);
            ViewGroup.LayoutParams coverLayoutParams = cover.getLayoutParams();
            // The cover takes the row's new full height, while its width is scaled separately, so
            // a cover 48 px wide at scale 1.3 becomes 62 px.
            coverLayoutParams.height = layoutParams.height;
            coverLayoutParams.width = (int)(coverLayoutParams.width * fontScale);
        }
        return listViewItem;
    }

    @Override
    public ThumbLayoutGrid getThumbLayoutGrid() {
        return this.basicThumbLayoutGrid;
    }

    @Override
    public ThumbViewScaleType getThumbnailViewScaleType() {
        return this.thumbnailViewScaleType;
    }

    @Override
    public boolean showThumbViewStyleToggle()
    {
        return true;
    }

    /**
     * @noinspection rawtypes
     */
    public final class CardViewBook extends CardViewLayout {

        public CardViewBook(Context context) {
            super();
        }

        @Override
        public void configureHeaderViewHolder(HeaderViewHolder headerViewHolder) {
        }

        @Override
        public CardViewHolder getNewViewHolder() {
            // Inflated against the recycler view for its layout params but not attached, because
            // the recycler view adds item views itself.
            View cardView = LayoutInflater.from(CollectibleListFragmentBooks.this.getContext()).inflate(
                    com.renvinia.R.layout.cardview_card, getAttachedRecyclerView(), false);

            Objects.requireNonNull(cardView);

            return new CardViewHolderBook(cardView);
        }

        /**
         * @noinspection rawtypes
         */
        public final class CardViewHolderBook extends CardViewHolder {

            private final TextView topTextView;
            private final TextView authorTextView;
            private final TextView yearTextView;
            private final View collectionStatusView;

            /**
             * The four views are looked up once per holder, so bind does not search the tree on
             * each reuse; the casts assume these IDs are text views in the card layout.
             */
            public CardViewHolderBook(View v) {
                super(v);

                View topView = v.findViewById(R.id.topTextView);
                topTextView = (TextView) topView;

                View authorView = v.findViewById(R.id.authorTextView);
                authorTextView = (TextView) authorView;

                View yearView = v.findViewById(R.id.yearTextView);
                yearTextView = (TextView) yearView;

                View statusView = v.findViewById(R.id.collectionStatusView);
                collectionStatusView = statusView;
            }

            @Override
            public void bind(PartialResult partialResult, int position, CollectibleListFragmentOptions options) {
                super.bind(partialResult, position, options);

                {
                    // Cancelling the request still pending on this recycled image view stops a
                    // slow load for an earlier book from landing on this card later.
                    Picasso picasso = Picasso.get();
                    ImageView imageView = getImageView();
                    if (imageView != null) {
                        picasso.cancelRequest(imageView);
                    } else {
                        // A card without an image view is a programming error; nothing is bound.
                        throw new IllegalArgumentException("view cannot be null.");
                    }
                }

                PartialResultBooks book = null;

                // Any other result type keeps only what the parent bind set, because every field
                // update below depends on this cast.
                if (partialResult instanceof PartialResultBooks) {
                    book = (PartialResultBooks) partialResult;
                }

                if (book != null) {
                    this.topTextView.setText(book.getTitle());
                    this.authorTextView.setText(book.getAuthorsDisplayNameString());
                    this.yearTextView.setText(book.getReleaseYearString());

                    // Clear the previous cover before loading the new one
                    getImageView().setImageResource(0);

                    String displayCoverPath = book.getDisplayCoverPath();

                    // The cover is loaded from disk only when the path is non-empty and the file
                    // exists; otherwise the large placeholder drawable is shown.
                    if (!StringUtils.isEmpty(displayCoverPath) && new File(displayCoverPath).exists()) {
                        Picasso.get().load(new File(displayCoverPath)).
                                into(getImageView(), null);
                    } else {
                        Picasso.get().load(com.renvinia.R.drawable.cover_placeholder_large).
                                into(getImageView(), null);
                    }

                    // Books in the collection, or with no status, get no bar color; any other
                    // status sets the bar to that status's list bar color resource.
                    if ((book.getCollectionStatus() == CollectionStatus.IN_COLLECTION) || (book.getCollectionStatus() == null)) {
                        this.collectionStatusView.setBackgroundResource(0);
                    } else {
                        this.collectionStatusView.setBackgroundResource(book.getCollectionStatus().getListBarColor());
                    }

                    {
                        // This check uses the full cover path, not the display path loaded above,
                        // so a book that shows a display cover can still be reported as having
                        // none.
                        String fullCoverPath = book.getFullCoverPath();
                        if (fullCoverPath == null || StringUtils.isEmpty(fullCoverPath)) {
                            PartialResultLoadNoCoverListener partialResultLoadNoCoverListener =
                                    CollectibleListFragmentBooks.this.getPartialResultLoadNoCoverListener();
                            if (partialResultLoadNoCoverListener != null) {
                                partialResultLoadNoCoverListener.partialResultHasNoCover(book);
                            }
                        }
                    }
                }
            }
        }
    }
}
