// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface ReloadableRegistrarEvent<R> {
    R registrar();
}
