// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

public final class DialogAction {
    private final DialogActionCallback callback;
    private final ClickCallback.Options options;
    private int used;

    private DialogAction(DialogActionCallback callback, ClickCallback.Options options) {
        this.callback = callback;
        this.options = options;
    }

    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }

    /** Called by the server when the button is clicked; does nothing once the allowed uses are spent. */
    public void click(Audience audience) {
        if (options.uses() != ClickCallback.UNLIMITED_USES && used >= options.uses()) return;
        used++;
        callback.accept(null, audience);
    }
}
