package com.renvinia.android.search;

/**
 * Which cover of a submitted collectible an upload carries; the xml name is sent as "covertype".
 */
public enum SubmitToCoreCoverType {
    FRONT("front"),
    BACK("back");

    private final String xmlName;

    SubmitToCoreCoverType(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }
}
