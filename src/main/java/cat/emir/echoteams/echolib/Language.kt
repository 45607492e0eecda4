package cat.emir.echoteams.echolib

import cat.emir.echoteams.echolib.extensions.toComponent
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import org.spongepowered.configurate.ConfigurationNode

/**
 * Messages from a YAML file, as MiniMessage strings keyed by their dotted path, e.g.
 * "errors.not_in_team".
 */
class Language(plugin: EchoPlugin, name: String) {

    private val file = PluginConfig(plugin, name)

    /**
     * Every message by dotted key, in file order. Empty until load().
     */
    var all: Map<String, String> = emptyMap()
        private set

    fun load() {
        file.load()
        all = LinkedHashMap<String, String>().also { flatten(file.rootNode, "", it) }
    }

    private fun flatten(node: ConfigurationNode, prefix: String, into: MutableMap<String, String>) {
        node.childrenMap().forEach { (key, child) ->
            val path = prefix + key
            if (child.isMap) flatten(child, "$path.", into) else child.string?.let { into[path] = it }
        }
    }

    fun getOrNull(key: String): String? = all[key]

    /**
     * The raw MiniMessage string; a missing key gives a visible error message instead.
     */
    operator fun get(key: String): String = getOrNull(key) ?: "<fatal>Missing message: $key</fatal>"

    /**
     * Each pair becomes an unparsed placeholder, so its text is not read as MiniMessage tags.
     */
    operator fun get(key: String, placeholders: List<Pair<String, String>>): Component =
        get(key).toComponent(*placeholders.map { Placeholder.unparsed(it.first, it.second) }.toTypedArray())
}
