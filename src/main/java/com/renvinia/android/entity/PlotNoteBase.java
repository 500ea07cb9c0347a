package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The long texts of a collectible, its plot and the user's notes, kept in a row of their own. The
 * id is generated, so the row can be created together with its collectible.
 */
public abstract class PlotNoteBase {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_PLOT = "plot";
    public static final String COLUMN_NAME_NOTE = "note";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_PLOT)
    protected String plot;

    @DatabaseField(columnName = COLUMN_NAME_NOTE)
    protected String note;

    public int getId() {
        return id;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
