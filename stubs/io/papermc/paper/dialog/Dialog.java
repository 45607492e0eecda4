// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    DialogBase base();

    DialogType type();

    static Dialog create(Consumer<Factory> value) {
        Builder builder = new Builder();
        value.accept(() -> builder);
        return new Built(builder.base, builder.type);
    }

    interface Factory {
        Builder empty();
    }

    final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase base) { this.base = base; return this; }

        public Builder type(DialogType type) { this.type = type; return this; }
    }

    record Built(DialogBase base, DialogType type) implements Dialog {}
}
