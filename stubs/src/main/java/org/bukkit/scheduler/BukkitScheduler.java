// Stand-in for the Paper API: runs async tasks in order on one worker thread.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        worker.execute(task);
    }

    // Tasks run in order, so once an empty one has run every earlier task has too.
    public void awaitTasks() {
        try {
            worker.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
