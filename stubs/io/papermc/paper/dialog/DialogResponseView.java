// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.dialog;

/** What the player entered in the dialog; the stand-in's dialogs have no inputs. */
public interface DialogResponseView {
}
