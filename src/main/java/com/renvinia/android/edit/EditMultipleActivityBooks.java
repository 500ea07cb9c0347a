/*
 * Book version of the multi-edit screen: it supplies the book edit fragment and a field picker
 * fragment, which gets the chosen collectible ids before it is returned.
 */
package com.renvinia.android.edit;

import com.renvinia.android.entity.Book;

import gnu.trove.list.TIntList;

public final class EditMultipleActivityBooks extends EditMultipleActivity {
    @Override
    public EditMultipleFragment<Book> getNewEditMultipleFragment() {
        return new EditMultipleFragmentBooks();
    }

    @Override
    public PickEditFieldFragment getNewPickEditFieldFragment(TIntList collectibleIds) {
        PickEditFieldFragmentBooks pickEditFieldFragmentBooks = new PickEditFieldFragmentBooks();
        pickEditFieldFragmentBooks.setCollectibleIds(collectibleIds);
        return pickEditFieldFragmentBooks;
    }
}
