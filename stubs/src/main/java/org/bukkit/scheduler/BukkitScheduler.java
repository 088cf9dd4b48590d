package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: tasks run when the server advances to their tick, on the
 * server's own thread, "asynchronous" ones too.
 */
public class BukkitScheduler {
    private long now = 0;
    private final List<Task> tasks = new ArrayList<>();

    private static class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(task, now + delay, 0));
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, now + delay, period));
    }

    /** Advances one tick and runs the tasks due by then; a task that throws is reported. */
    public void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due <= now) {
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
