// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.bukkit.plugin.java.JavaPlugin;

/** Async tasks run in order on one background thread; timers run on the thread that ticks the server. */
public final class BukkitScheduler {
    private static final class Timer {
        final JavaPlugin plugin; final Runnable task; final long period; long next;

        Timer(JavaPlugin plugin, Runnable task, long next, long period) { this.plugin = plugin; this.task = task; this.next = next; this.period = period; }
    }

    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private final List<Timer> timers = new CopyOnWriteArrayList<>();
    private long tick;

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(() -> run(plugin, task));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(new Timer(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    /** Advances one tick, running the timers that fall due. */
    public void tick() {
        tick++;
        for (Timer t : timers) {
            if (t.next > tick) continue;
            t.next = tick + t.period;
            run(t.plugin, t.task);
        }
    }

    /** Waits until the async work queued so far has run. */
    public void drain() {
        try {
            async.submit(() -> {}).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the pending async work, then stops the background thread. */
    public void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void run(JavaPlugin plugin, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
        }
    }
}
