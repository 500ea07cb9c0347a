package com.renvinia.android

/**
 * The templates an app offers, in the order the settings list them.
 */
abstract class TemplateProvider {
    abstract val sortedTemplates: List<Template>

    abstract val defaultTemplate: Template

    /**
     * The default template for an id that no template has, such as one of a removed template.
     */
    fun getTemplateForID(id: Int): Template {
        return sortedTemplates.firstOrNull { it.id == id } ?: defaultTemplate
    }

    /**
     * Display names, in sortedTemplates order.
     */
    val prefEntries: Array<CharSequence>
        get() = sortedTemplates.map { it.displayName as CharSequence }.toTypedArray()

    /**
     * Template ids as decimal strings, in sortedTemplates order.
     */
    val prefEntryValues: Array<CharSequence>
        get() = sortedTemplates.map { it.id.toString() }.toTypedArray()

    companion object {
        @JvmField
        val CLEAR_LIGHT: Template = Template(5, "Clear Light", "clear_light.xsl")

        @JvmField
        val CLEAR_DARK: Template = Template(6, "Clear Dark", "clear_dark.xsl")
    }
}
