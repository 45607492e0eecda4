// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.List;

public record DialogType(List<ActionButton> buttons) {
    public static DialogType confirmation(ActionButton yes, ActionButton no) { return new DialogType(List.of(yes, no)); }
}
