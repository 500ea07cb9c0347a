package com.renvinia.android;

/**
 * A details-view template: an XSL style sheet in the templates folder, with an optional static
 * backdrop image that the detail view shows behind it.
 */
public class Template {
    private final int id;
    private final String displayName;
    private final String xslFileName;
    private final int staticBackdropResID;
    private final boolean forceFixedBackdrop;

    public Template(int id, String displayName, String xslFileName) {
        this(id, displayName, xslFileName, 0, false);
    }

    public Template(int id, String displayName, String xslFileName, int staticBackdropResID, boolean forceFixedBackdrop) {
        this.id = id;
        this.displayName = displayName;
        this.xslFileName = xslFileName;
        this.staticBackdropResID = staticBackdropResID;
        this.forceFixedBackdrop = forceFixedBackdrop;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getXslFileName() {
        return xslFileName;
    }

    /**
     * 0 when the template has no static backdrop.
     */
    public int getStaticBackdropResID() {
        return staticBackdropResID;
    }

    public boolean isForceFixedBackdrop() {
        return forceFixedBackdrop;
    }
}
