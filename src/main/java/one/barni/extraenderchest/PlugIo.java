/*
 * Runs disk work off the main thread. The first call looks up the server's getAsyncScheduler and a
 * runNow(Plugin, Consumer) method by reflection. If any reflective step fails, a static flag is
 * cleared, and this call and every later one go straight to the Bukkit scheduler's
 * runTaskAsynchronously. Nothing sets the flag back to true, so the choice lasts as long as the
 * class is loaded.
 */
package one.barni.extraenderchest;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Off-thread disk work plumbing. Tries {@code AsyncScheduler.runNow} reflectively and, once that
 * fails, remembers the failure and uses the legacy Bukkit async scheduler from then on.
 */
final class PlugIo {

    private PlugIo() {
    }

    /**
     * All callers share this flag, and AtomicBoolean keeps the one-way switch visible across
     * threads.
     */
    private static final AtomicBoolean TRY_FOLIA_REFLECTION = new AtomicBoolean(true);

    /** Best-effort fire-and-forget I/O runner that prefers Folia's async scheduler when present. */
    static void scheduleDiskIo(JavaPlugin plugin, Runnable runnable) {
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(runnable, "runnable");

        if (!TRY_FOLIA_REFLECTION.get()) {
            runLegacyAsync(plugin, runnable);
            return;
        }
        if (scheduleWithFoliaReflect(plugin, runnable)) {
            return;
        }
        TRY_FOLIA_REFLECTION.set(false);
        runLegacyAsync(plugin, runnable);
    }

    private static boolean scheduleWithFoliaReflect(JavaPlugin plugin, Runnable runnable) {
        try {
            Object server = plugin.getServer();
            Method getAsyncScheduler = server.getClass().getMethod("getAsyncScheduler");
            Object asyncScheduler = Objects.requireNonNull(getAsyncScheduler.invoke(server), "async scheduler");
            Method runNow = findAsyncRunNow(asyncScheduler.getClass());
            // runNow hands a task object to the consumer, which ignores it. Any throwable from the
            // work is logged here instead of reaching the scheduler.
            Consumer<Object> taskConsumer = task -> {
                try {
                    runnable.run();
                } catch (Throwable throwable) {
                    plugin.getLogger().log(Level.SEVERE, "Error while flushing Extra Enderchest data asynchronously.", throwable);
                }
            };
            runNow.invoke(asyncScheduler, plugin, taskConsumer);
            return true;
        } catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException ignored) {
            return false;
        }
    }

    private static Method findAsyncRunNow(Class<?> schedulerClass) throws ReflectiveOperationException {
        try {
            Method method = schedulerClass.getMethod("runNow", Plugin.class, Consumer.class);
            // setAccessible lets the call go through even when the runtime class that declares the
            // public method is not itself public.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            // Used when the exact signature is absent: takes the first public two-argument runNow
            // whose parameters accept a Plugin and a Consumer.
            for (Method candidate : schedulerClass.getMethods()) {
                if (!"runNow".equals(candidate.getName()) || candidate.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] parameters = candidate.getParameterTypes();
                if (!Plugin.class.isAssignableFrom(parameters[0]) || !Consumer.class.isAssignableFrom(parameters[1])) {
                    continue;
                }
                candidate.setAccessible(true);
                return candidate;
            }
            throw new NoSuchMethodException("AsyncScheduler lacks runNow(Plugin, Consumer)");
        }
    }

    private static void runLegacyAsync(JavaPlugin plugin, Runnable runnable) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable);
    }
}
