// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;

public abstract class JavaPlugin {
    private static final ThreadLocal<Object[]> INIT = new ThreadLocal<>();

    private final Server server;
    private final File dataFolder;
    private final Logger logger;
    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();

    protected JavaPlugin() {
        Object[] init = INIT.get();
        if (init == null) throw new IllegalStateException("JavaPlugin must be created by the server");
        server = (Server) init[0];
        dataFolder = (File) init[1];
        logger = (Logger) init[2];
    }

    /** Creates the plug-in's main class; its constructor already sees server, data folder and logger. */
    public static JavaPlugin create(Class<? extends JavaPlugin> type, Server server, File dataFolder, Logger logger) throws ReflectiveOperationException {
        INIT.set(new Object[] {server, dataFolder, logger});
        try {
            return type.getDeclaredConstructor().newInstance();
        } finally {
            INIT.remove();
        }
    }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return dataFolder; }

    public LifecycleEventManager getLifecycleManager() { return lifecycleManager; }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            // An existing file is kept without a word here, while Bukkit logs a warning in that
            // case.
            if (out.exists() && !replace) return;
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + name + " to " + out, e);
        }
    }

    public void onEnable() {}

    public void onDisable() {}
}
