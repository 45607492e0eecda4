// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.plugin.lifecycle.event.handler;

@FunctionalInterface
public interface LifecycleEventHandler<E> {
    void run(E event);
}
