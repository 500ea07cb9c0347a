package com.renvinia.android.entity;

import android.util.Log;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "plotnote")
public class PlotNote extends PlotNoteBase {

    private static final String LOG = PlotNote.class.getName();

    /**
     * Returns null for any other PlotNoteBase, including null, after logging an error.
     */
    public static PlotNote downCast(PlotNoteBase plotNoteBase) {
        if (plotNoteBase instanceof PlotNote) {
            return (PlotNote)plotNoteBase;
        }
        Log.e(LOG, "downcast failed");
        return null;
    }
}
