/*
 * Book variant of the pick-list management screen; it adds nothing.
 */
package com.renvinia.android.activity;

public final class ManagePickListsActivityBooks extends ManagePickListsActivity
{

}
