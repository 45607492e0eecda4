package cat.emir.echoteams.echolib.extensions

import cat.emir.echoteams.echolib.EchoPlugin
import cat.emir.echoteams.echolib.theme.ThemeManager
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver

/**
 * Converts a string to a Component with the custom theme.
 */
fun String.toComponent(vararg resolvers: TagResolver): Component = EchoPlugin.miniMessage.deserialize(
    this, TagResolver.resolver(
        *resolvers,
        ThemeManager.instance.createTagResolver()
    )
)

/**
 * Converts a string to a List of Components with the custom theme.
 */
fun String.toComponentList(vararg resolvers: TagResolver): List<Component> = this.split("\n").dropLastWhile { it.isEmpty() }.map {
    // Each line is parsed on its own, so a tag left open does not carry over. Trailing empty lines
    // are dropped: "a\n\nb\n\n" gives "a", "", "b".
    EchoPlugin.miniMessage.deserialize(
        it, TagResolver.resolver(
            *resolvers,
            ThemeManager.instance.createTagResolver()
        )
    )
}
