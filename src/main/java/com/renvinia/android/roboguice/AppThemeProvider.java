/*
 * Two fixed Theme constants, LIGHT and DARK, form the ordered list that the settings offer.
 * getThemeNamesForPreferences and getThemeIdentifiersForPreferences return parallel arrays in that
 * order, so entry i of one belongs with entry i of the other. A stored identifier turns back into
 * a Theme through getThemeForIdentifier, which falls back to LIGHT.
 */
package com.renvinia.android.roboguice;

import androidx.annotation.Nullable;

import com.renvinia.android.Template;
import com.renvinia.android.TemplateProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The app themes the settings offer. A theme is stored by its identifier.
 */
public class AppThemeProvider {

    public enum ThemeTint {
        LIGHT,
        DARK
    }

    public static class Theme {
        private final String identifier;
        private final String themeTitle;
        private final ThemeTint themeTint;
        @Nullable private final Template preferredTemplate;

        public Theme(String identifier, String themeTitle, ThemeTint themeTint, @Nullable Template preferredTemplate) {
            this.identifier = identifier;
            this.themeTitle = themeTitle;
            this.themeTint = themeTint;
            this.preferredTemplate = preferredTemplate;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getThemeTitle() {
            return themeTitle;
        }

        public ThemeTint getThemeTint() {
            return themeTint;
        }

        /**
         * The template that suits this theme; picking the theme switches to it.
         */
        @Nullable
        public Template getPreferredTemplate() {
            return preferredTemplate;
        }
    }

    public static final Theme LIGHT = new Theme("light", "Light", ThemeTint.LIGHT, TemplateProvider.CLEAR_LIGHT);
    public static final Theme DARK = new Theme("dark", "Dark", ThemeTint.DARK, TemplateProvider.CLEAR_DARK);

    /**
     * This list order fixes the order of the preference arrays and the indexes that
     * indexOfThemeInList returns: LIGHT is 0 and DARK is 1.
     */
    private final List<Theme> themes = Arrays.asList(LIGHT, DARK);

    public List<Theme> getThemes() {
        return themes;
    }

    public Theme getDefaultTheme() {
        return LIGHT;
    }

    /**
     * The default theme for an unknown or empty identifier.
     */
    public Theme getThemeForIdentifier(@Nullable String identifier) {
        for (Theme theme : themes) {
            // The comparison is made from the theme's side, so a null identifier never matches and
            // never throws. A null or unrecognised identifier therefore ends at LIGHT.
            if (theme.getIdentifier().equals(identifier)) {
                return theme;
            }
        }
        return getDefaultTheme();
    }

    public int indexOfThemeInList(Theme theme) {
        // Theme does not override equals, so this matches by identity. Only the LIGHT and DARK
        // instances are found; any other Theme, even one with an equal identifier, gives -1.
        return themes.indexOf(theme);
    }

    public CharSequence[] getThemeNamesForPreferences() {
        // Both arrays are sized from the list and filled in list order, which keeps names and
        // identifiers aligned index by index.
        CharSequence[] names = new CharSequence[themes.size()];
        for (int i = 0; i < themes.size(); i++) {
            names[i] = themes.get(i).getThemeTitle();
        }
        return names;
    }

    public CharSequence[] getThemeIdentifiersForPreferences() {
        CharSequence[] identifiers = new CharSequence[themes.size()];
        for (int i = 0; i < themes.size(); i++) {
            identifiers[i] = themes.get(i).getIdentifier();
        }
        return identifiers;
    }
}
