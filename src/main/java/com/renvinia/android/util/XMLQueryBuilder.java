/*
 * Builds the XML text of one server request. XMLQueryBuilderVars carries the meta fields shared by
 * a kind of query, while the builder collects raw meta and data fragments in two buffers.
 * queryString joins them in a fixed order: declaration, root element, meta (action, the vars
 * fields, os, then the raw meta XML), and the data section. Appends may come in any order before
 * queryString, and they are never cleared, so each call reflects everything appended so far.
 */
package com.renvinia.android.util;

import androidx.annotation.Nullable;

import com.renvinia.XMLStringBuilder;

/**
 * Builds the XML of a server query: a root element holding a meta section (action, app, user,
 * version, device) and a data section with the request's own content.
 */
public class XMLQueryBuilder {
    /**
     * Root element used by the public vars constructors that take no root tag, and by queryString
     * when no vars are given.
     */
    private static final String DEFAULT_ROOT_TAG = "renvinia";

    /**
     * What every query of a kind sends in its meta section. Fields that a form leaves out are
     * not written.
     */
    public static class XMLQueryBuilderVars {
        /**
         * The outermost element's name; queryString both opens and closes the query with it.
         */
        private final String rootTag;
        @Nullable private final String action;
        @Nullable private final String appName;
        @Nullable private final String username;
        @Nullable private final String password;
        @Nullable private final String appVersion;
        @Nullable private final String device;

        /**
         * A query without login data.
         */
        public XMLQueryBuilderVars(@Nullable String action, @Nullable String appName, @Nullable String appVersion, @Nullable String device) {
            // Chains with the default root tag and null username and password, so queryString
            // writes neither of those elements.
            this(DEFAULT_ROOT_TAG, action, appName, null, null, appVersion, device);
        }

        /**
         * The action is given to the XMLQueryBuilder instead.
         */
        public XMLQueryBuilderVars(String rootTag, @Nullable String appName, @Nullable String username, @Nullable String password, @Nullable String appVersion) {
            // Leaves action and device null, so without an action passed to XMLQueryBuilder(vars,
            // action) the query has no action element.
            this(rootTag, null, appName, username, password, appVersion, null);
        }

        public XMLQueryBuilderVars(@Nullable String action, @Nullable String appName, @Nullable String username, @Nullable String password, @Nullable String appVersion, @Nullable String device) {
            this(DEFAULT_ROOT_TAG, action, appName, username, password, appVersion, device);
        }

        /**
         * Every public constructor ends here; values are stored as given, and a null means
         * queryString skips that element.
         */
        private XMLQueryBuilderVars(String rootTag, @Nullable String action, @Nullable String appName, @Nullable String username, @Nullable String password, @Nullable String appVersion, @Nullable String device) {
            this.rootTag = rootTag;
            this.action = action;
            this.appName = appName;
            this.username = username;
            this.password = password;
            this.appVersion = appVersion;
            this.device = device;
        }

        public String getRootTag() {
            return rootTag;
        }

        @Nullable
        public String getAction() {
            return action;
        }

        @Nullable
        public String getAppName() {
            return appName;
        }

        @Nullable
        public String getUsername() {
            return username;
        }

        @Nullable
        public String getPassword() {
            return password;
        }

        @Nullable
        public String getAppVersion() {
            return appVersion;
        }

        @Nullable
        public String getDevice() {
            return device;
        }
    }

    /**
     * Null after the no-argument constructor; queryString then uses DEFAULT_ROOT_TAG and writes no
     * vars fields and no os element.
     */
    @Nullable private final XMLQueryBuilderVars vars;
    @Nullable private final String action;
    /**
     * Holds appended fragments until queryString reads them; nothing empties this buffer or
     * dataSection.
     */
    private final StringBuilder metaSection = new StringBuilder();
    private final StringBuilder dataSection = new StringBuilder();

    /**
     * The caller writes the whole meta section with appendToMetaSection.
     */
    public XMLQueryBuilder() {
        this(null, null);
    }

    public XMLQueryBuilder(@Nullable XMLQueryBuilderVars vars) {
        this(vars, null);
    }

    /**
     * The action given here wins over the one in vars.
     */
    public XMLQueryBuilder(@Nullable XMLQueryBuilderVars vars, @Nullable String action) {
        this.vars = vars;
        // Resolved once here. For example, with vars holding action "login": passing "sync" sends
        // "sync", and passing null sends "login". With both null, no action element is written.
        this.action = action != null ? action : (vars != null ? vars.getAction() : null);
    }

    /**
     * Raw XML, added after the fields from the vars.
     */
    public void appendToMetaSection(@Nullable String xml) {
        if (xml != null) metaSection.append(xml);
    }

    /**
     * Raw XML, not escaped.
     */
    public void appendToDataSection(@Nullable String xml) {
        if (xml != null) dataSection.append(xml);
    }

    /**
     * Each call builds a fresh string from the current buffers without changing them, so it may be
     * called more than once.
     */
    public String queryString() {
        String rootTag = vars != null ? vars.getRootTag() : DEFAULT_ROOT_TAG;

        XMLStringBuilder builder = new XMLStringBuilder();
        builder.appendDeclaration();
        builder.appendOpenTag(rootTag);
        builder.appendOpenTag("meta");
        // The action comes first in meta, ahead of every vars field.
        if (action != null) builder.appendWithTagName(action, "action");
        if (vars != null) {
            if (vars.getAppName() != null) builder.appendWithTagName(vars.getAppName(), "appname");
            if (vars.getUsername() != null) builder.appendWithTagName(vars.getUsername(), "username");
            if (vars.getPassword() != null) builder.appendWithTagName(vars.getPassword(), "password");
            if (vars.getAppVersion() != null) builder.appendWithTagName(vars.getAppVersion(), "appversion");
            if (vars.getDevice() != null) builder.appendWithTagName(vars.getDevice(), "device");
            // The os element is written only when vars exist, and always after device.
            builder.appendWithTagName("android", "os");
        }
        // Raw meta XML follows the generated fields, so elements added through appendToMetaSection
        // come after os.
        builder.append(metaSection.toString());
        builder.appendCloseTag("meta");
        // The data open and close tags are written even when nothing was appended to the data
        // section.
        builder.appendOpenTag("data");
        builder.append(dataSection.toString());
        builder.appendCloseTag("data");
        builder.appendCloseTag(rootTag);
        return builder.toString();
    }
}
