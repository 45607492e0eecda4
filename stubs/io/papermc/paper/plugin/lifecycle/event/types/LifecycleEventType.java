// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<E> {
    private final String name;

    LifecycleEventType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
