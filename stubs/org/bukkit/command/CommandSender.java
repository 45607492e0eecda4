// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);

    default void sendRichMessage(String message, TagResolver... resolvers) {
        sendMessage(MiniMessage.miniMessage().deserialize(message, resolvers));
    }

    @Override
    void sendMessage(Component message);

    @Override
    void showDialog(DialogLike dialog);
}
