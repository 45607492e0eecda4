// Stand-in server doing the host's part (loading the plug-in, players, console, ticks), for building and testing this plug-in only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.MessageComponentSerializer;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public final class StandInServer implements Server {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final Path folder;
    private final Map<UUID, String> userCache = new LinkedHashMap<>();
    private final Map<UUID, Online> online = new LinkedHashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Console console = new Console();
    private final Logger log = logger("Server");
    private JavaPlugin plugin;

    public StandInServer(Path folder) {
        this.folder = folder;
    }

    public void start() {
        Bukkit.setServer(this);
        try {
            loadUserCache();
            URL yml = StandInServer.class.getClassLoader().getResource("plugin.yml");
            if (yml == null) throw new IllegalStateException("plugin.yml is not on the classpath");
            ConfigurationNode desc = YamlConfigurationLoader.builder().url(yml).build().load();
            String name = desc.node("name").getString();
            desc.node("permissions").childrenMap().forEach((key, node) -> {
                Object def = node.node("default").raw();
                permissionDefaults.put(String.valueOf(key), def == null ? "op" : def.toString().toLowerCase());
            });
            log.info("Enabling " + name + " v" + desc.node("version").getString());
            Class<? extends JavaPlugin> main = Class.forName(desc.node("main").getString()).asSubclass(JavaPlugin.class);
            plugin = JavaPlugin.create(main, this, folder.resolve("plugins").resolve(name).normalize().toFile(), logger(name));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plug-in", e);
        }
        plugin.onEnable();
        Commands commands = (node, aliases) -> {
            dispatcher.register(node, aliases);
            Set<String> names = new LinkedHashSet<>(aliases);
            names.add(node.getLiteral());
            return names;
        };
        ReloadableRegistrarEvent<Commands> event = () -> commands;
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, event);
    }

    /** One console line: join, quit, tick, stop, or "name /command", "name tab /partial", "name click label", "name text". */
    public void handle(String line) {
        try {
            if (line.isBlank()) return;
            String[] parts = line.strip().split("\\s+");
            switch (parts[0]) {
                case "join" -> join(parts[1], parts.length > 2 && parts[2].equals("op"));
                case "quit" -> quit(parts[1]);
                case "tick" -> {
                    // Ticks advance only when a "tick N" line is handled, each running due timers
                    // synchronously on this thread, unlike a real server, which ticks on its own
                    // about twenty times a second.
                    for (long i = Long.parseLong(parts[1]); i > 0; i--) scheduler.tick();
                }
                case "stop" -> stop();
                default -> {
                    String rest = line.stripLeading();
                    act(rest.indexOf(' ') < 0 ? "" : rest.substring(rest.indexOf(' ') + 1), parts[0]);
                }
            }
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Could not handle: " + line, e);
        }
    }

    /** Every line the player (or "console") received so far, in plain text. */
    public List<String> received(String name) {
        synchronized (received) {
            return List.copyOf(received.getOrDefault(name, List.of()));
        }
    }

    public void stop() {
        if (plugin == null) return;
        log.info("Disabling plug-in");
        try {
            scheduler.drain();
            plugin.onDisable();
        } finally {
            scheduler.shutdown();
            saveUserCache();
            plugin = null;
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Path.of("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) server.handle(line);
        server.stop();
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (online.containsKey(id)) {
            log.warning(name + " is already online");
            return;
        }
        userCache.put(id, name);
        online.put(id, new Online(id, name, op));
        log.info(name + " joined the game");
    }

    private void quit(String name) {
        Player player = getPlayerExact(name);
        if (player == null) log.warning(name + " is not online");
        else {
            online.remove(player.getUniqueId());
            log.info(player.getName() + " left the game");
        }
    }

    private void act(String rest, String name) {
        CommandSender sender = name.equals("console") ? console : getPlayerExact(name);
        CommandSourceStack source = () -> sender;
        if (sender == null) {
            log.warning(name + " is not online");
        } else if (rest.startsWith("/")) {
            try {
                dispatcher.execute(rest.substring(1), source);
            } catch (CommandSyntaxException e) {
                sender.sendMessage(MessageComponentSerializer.message().deserialize(e.getRawMessage()));
            } catch (RuntimeException e) {
                log.log(Level.SEVERE, "Command exception: " + rest, e);
            }
        } else if (rest.startsWith("tab /")) {
            deliver(sender.getName(), "[tab] ", String.join(", ", dispatcher.getCompletionSuggestions(rest.substring(5), source)));
        } else if (!(sender instanceof Online player)) {
            log.warning("The console can only run commands");
        } else if (rest.startsWith("click ")) {
            click(player, rest.substring(6));
        } else if (!rest.isBlank()) {
            // The chat event is built and called synchronously on the thread handling console
            // lines, unlike Paper, which fires AsyncChatEvent off the main thread.
            AsyncChatEvent event = new AsyncChatEvent(player, Component.text(rest));
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            log.info("<" + player.getName() + "> " + rest);
            for (Online p : List.copyOf(online.values())) p.sendMessage(Component.text("<" + player.getName() + "> " + rest));
        }
    }

    private void click(Online player, String label) {
        Dialog dialog = player.dialog;
        if (dialog != null) for (ActionButton button : dialog.type().buttons()) {
            if (!PLAIN.serialize(button.label()).equals(label)) continue;
            player.dialog = null;
            if (button.action() != null) button.action().click(player);
            return;
        }
        log.warning(player.getName() + " has no dialog button " + label);
    }

    private void deliver(String name, String prefix, String text) {
        synchronized (received) {
            for (String line : text.split("\n")) {
                line = prefix + line;
                received.computeIfAbsent(name, n -> new ArrayList<>()).add(line);
                System.out.println("[" + name + "] " + line);
            }
        }
    }

    private static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public synchronized void publish(LogRecord r) {
                System.out.println("[" + r.getLevel() + "] [" + name + "] " + formatter.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    private void loadUserCache() throws IOException {
        Path file = folder.resolve("usercache.json");
        if (!Files.exists(file)) return;
        for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            userCache.put(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString());
        }
    }

    private void saveUserCache() {
        JsonArray array = new JsonArray();
        userCache.forEach((id, name) -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("uuid", id.toString());
            array.add(o);
        });
        try {
            Files.createDirectories(folder);
            // The cache is written as name and uuid pairs only, with none of the expiry field the
            // real server's usercache.json keeps.
            Files.writeString(folder.resolve("usercache.json"), array.toString());
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not save usercache.json", e);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return userCache.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Player getPlayer(UUID id) { return online.get(id); }

    @Override
    public Player getPlayerExact(String name) {
        for (Online p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Online p = online.get(id);
        return p != null ? p : new Known(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : userCache.entrySet()) if (e.getValue().equalsIgnoreCase(name)) return new Known(e.getKey());
        return null;
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public CommandSender getConsoleSender() { return console; }

    /** A player the server knows of, by UUID; equal to any OfflinePlayer or Player with that UUID. */
    private class Known implements OfflinePlayer {
        final UUID id;

        Known(UUID id) { this.id = id; }

        @Override
        public String getName() { return userCache.get(id); }

        @Override
        public UUID getUniqueId() { return id; }

        @Override
        public boolean isOnline() { return online.containsKey(id); }

        @Override
        public boolean equals(Object o) { return o instanceof OfflinePlayer p && id.equals(p.getUniqueId()); }

        @Override
        public int hashCode() { return id.hashCode(); }

        @Override
        public String toString() { return "OfflinePlayer{" + getName() + "}"; }
    }

    private final class Online extends Known implements Player {
        final String name;
        final boolean op;
        Dialog dialog;

        Online(UUID id, String name, boolean op) {
            super(id);
            this.name = name;
            this.op = op;
        }

        @Override
        public String getName() { return name; }

        @Override
        public boolean isOnline() { return online.get(id) == this; }

        @Override
        public boolean hasPermission(String permission) {
            String def = permissionDefaults.getOrDefault(permission, "false");
            // An op is granted every permission, even one whose default is "false", and "not op"
            // grants ops too, unlike Bukkit, where an op is denied "false" and "not op"
            // permissions. Only the spellings "true" and "not op" are recognized here, while
            // Bukkit also takes aliases such as "notop" or "!op".
            return op || def.equals("true") || def.equals("not op");
        }

        @Override
        public void sendMessage(Component message) { deliver(name, "", PLAIN.serialize(message)); }

        @Override
        public void showDialog(DialogLike like) {
            // A dialog is rendered as text lines and kept until one of its buttons is clicked by
            // label. Any DialogLike that is not a Dialog makes the cast throw.
            dialog = (Dialog) like;
            deliver(name, "[dialog] ", PLAIN.serialize(dialog.base().title()));
            for (DialogBody body : dialog.base().body()) deliver(name, "[dialog] ", PLAIN.serialize(body.contents()));
            for (ActionButton button : dialog.type().buttons()) deliver(name, "[button] ", PLAIN.serialize(button.label()));
        }

        @Override
        public String toString() { return "Player{" + name + "}"; }
    }

    private final class Console implements CommandSender {
        @Override
        public String getName() { return "console"; }

        /**
         * The console passes every permission check, whereas on a real server it is treated as an
         * op and so is still denied permissions whose default is "false".
         */
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) { deliver("console", "", PLAIN.serialize(message)); }

        @Override
        public void showDialog(DialogLike dialog) {}
    }
}
