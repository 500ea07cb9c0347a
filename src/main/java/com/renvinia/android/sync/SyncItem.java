package com.renvinia.android.sync;

import android.text.TextUtils;

import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

/**
 * One item of a sync chunk from the server. It keeps a bookmark on its item element, so the item's
 * fields can be read from the XML later.
 */
public final class SyncItem {
    private final BookMark bookMark;
    private final String guid;
    private final int usn;
    private final boolean deleted;
    private final boolean hasCustomFrontCover;
    private final boolean hasCustomBackCover;

    private SyncItem(BookMark bookMark, String guid, int usn, boolean deleted, boolean hasCustomFrontCover, boolean hasCustomBackCover) {
        this.bookMark = bookMark;
        this.guid = guid;
        this.usn = usn;
        this.deleted = deleted;
        this.hasCustomFrontCover = hasCustomFrontCover;
        this.hasCustomBackCover = hasCustomBackCover;
    }

    /**
     * Reads the item at the bookmark: the GUID from hash, the usn, the isdeleted flag and whether
     * each cover is a custom one. A cover counts as custom when the item has that cover and the
     * server gives no default for it. The cursor is back on the item element afterwards.
     */
    public static SyncItem parseSyncItem(BookMark bookMark) {
        VTDNav nav = VTDHelp.getNavigatorAtBookMark(bookMark);

        String guid = VTDHelp.textForTag(nav, "hash");
        bookMark.setCursorPosition();
        int usn = VTDHelp.intForTag(nav, "usn");
        bookMark.setCursorPosition();
        boolean deleted = VTDHelp.boolForTag(nav, "isdeleted");
        bookMark.setCursorPosition();
        boolean hasCustomFrontCover = isCustomCover(bookMark, nav, "coverfront", "coverfrontlarge", "coverfrontdefault");
        boolean hasCustomBackCover = isCustomCover(bookMark, nav, "coverback", "coverbacklarge", "coverbackdefault");

        return new SyncItem(bookMark, guid, usn, deleted, hasCustomFrontCover, hasCustomBackCover);
    }

    private static boolean isCustomCover(BookMark bookMark, VTDNav nav, String coverTag, String coverLargeTag, String defaultTag) {
        String cover = VTDHelp.textForTag(nav, coverTag);
        bookMark.setCursorPosition();
        String coverLarge = VTDHelp.textForTag(nav, coverLargeTag);
        bookMark.setCursorPosition();
        String defaultCover = VTDHelp.textForTag(nav, defaultTag);
        bookMark.setCursorPosition();

        boolean hasCover = !TextUtils.isEmpty(cover) || !TextUtils.isEmpty(coverLarge);
        return hasCover && TextUtils.isEmpty(defaultCover);
    }

    public BookMark getBookMark() {
        return bookMark;
    }

    public String getGUID() {
        return guid;
    }

    public int getUsn() {
        return usn;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean getHasCustomFrontCover() {
        return hasCustomFrontCover;
    }

    public boolean getHasCustomBackCover() {
        return hasCustomBackCover;
    }
}
