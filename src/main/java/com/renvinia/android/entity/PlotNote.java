package com.renvinia.android.entity;

import com.google.firebase.sessions.FirebaseSessions$1$$ExternalSyntheticLambda0;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "plotnote")
public class PlotNote extends PlotNoteBase {

    private static final String LOG = PlotNote.class.getName();

    /**
     * Returns null for any other PlotNoteBase, including null, after passing a message to m$1.
     */
    public static PlotNote downCast(PlotNoteBase plotNoteBase) {
        if (plotNoteBase instanceof PlotNote) {
            return (PlotNote)plotNoteBase;
        }
        FirebaseSessions$1$$ExternalSyntheticLambda0.m$1("downcast failed");
        return null;
    }
}
