package cat.emir.echoteams.echolib.theme

import cat.emir.echoteams.echolib.EchoPlugin
import net.kyori.adventure.text.format.TextColor
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver

/**
 * Named colours, usable as tags in MiniMessage strings, e.g. <primary>text</primary>.
 */
class ThemeManager private constructor(private val colors: Map<String, TextColor>) {

    fun createTagResolver(): TagResolver =
        TagResolver.resolver(colors.map { (name, color) -> Placeholder.styling(name, color) })

    class Builder {
        private val colors = LinkedHashMap<String, TextColor>()

        fun addColor(name: String, rgb: Int): Builder = apply { colors[name] = TextColor.color(rgb) }

        /**
         * Replaces the shared instance.
         */
        fun build(): ThemeManager = ThemeManager(colors.toMap()).also { instance = it }
    }

    companion object {
        /**
         * Set by Builder.build(); reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var instance: ThemeManager private set

        fun builder(plugin: EchoPlugin): Builder = Builder()
    }
}
