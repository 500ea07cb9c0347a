/*
 * Offers two templates to TemplateProvider in a fixed order, with the light one listed first and
 * also returned as the default.
 */
package com.renvinia.android

class TemplateProviderBooks : TemplateProvider() {
    override val sortedTemplates: List<Template> = listOf(
        CLEAR_LIGHT,
        CLEAR_DARK
    )

    override val defaultTemplate: Template = CLEAR_LIGHT

    companion object {
        const val OLD_BACKDROP_SHELVES_ID: Int = 1
        const val OLD_BLUE_SYMBOLS_ID: Int = 2
        const val OLD_CARBON_LIGHT_ID: Int = 3
        const val OLD_CARBON_DARK_ID: Int = 4
    }
}
