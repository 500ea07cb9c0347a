package com.renvinia.android.fragment;

/**
 * An entry of a pick screen: an identifier to find it again and a title to show.
 */
public interface IPickItem {
    String getIdentifier();

    String getTitle();
}
