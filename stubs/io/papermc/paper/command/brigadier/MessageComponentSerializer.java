// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.Message;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.ComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface MessageComponentSerializer extends ComponentSerializer<Component, Component, Message> {
    /** A Brigadier message that keeps its component; its string is the plain text. */
    record ComponentMessage(Component component) implements Message {
        @Override
        public String getString() { return PlainTextComponentSerializer.plainText().serialize(component); }
    }

    static MessageComponentSerializer message() {
        return new MessageComponentSerializer() {
            @Override
            public Message serialize(Component component) { return new ComponentMessage(component); }

            @Override
            public Component deserialize(Message message) {
                return message instanceof ComponentMessage m ? m.component() : Component.text(message.getString());
            }
        };
    }
}
