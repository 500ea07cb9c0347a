/*
 * Base for one field in bulk editing: a subclass builds its view, reports whether it has content
 * and writes its value into a single collectible. saveToCollectibles applies that same write to
 * every item of a list, in iteration order, while valueIsValid accepts everything unless it is
 * overridden.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

import java.util.Iterator;
import java.util.List;

public abstract class EditMultipleField<T> implements Validatable {

    private final String title;

    public final void saveToCollectibles(List<?extends T> collectibles) {
        Iterator<? extends T> iterator = collectibles.iterator();
        while (iterator.hasNext()) {
            saveToCollectible(iterator.next());
        }
    }

    public abstract void saveToCollectible(T t);

    public abstract boolean hasContent();

    public boolean valueIsValid() {
        return true;
    }

    public EditMultipleField(String str) {
        this.title = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public abstract View getViewFor(Context context);

    @Override
    public abstract void validateValue();
}
