package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in server (not the game server's code): tasks driven by tick(). Due main-thread tasks run
 * on the thread calling tick(); asynchronous ones are handed to a thread pool when their tick
 * comes (the next one for those without a delay).
 */
public final class StandinScheduler implements BukkitScheduler {
	private final List<Task> pending = new ArrayList<>();
	private final AtomicInteger ids = new AtomicInteger();
	private final AtomicInteger asyncRunning = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-async");
		t.setDaemon(true);
		return t;
	});
	private long currentTick;

	/** A scheduled task. */
	final class Task implements BukkitTask {
		private final int id = ids.incrementAndGet();
		private final Plugin owner;
		private final Runnable runnable;
		private final boolean async;
		private final long period;
		private long nextTick;
		private volatile boolean cancelled;

		Task(Plugin owner, Runnable runnable, boolean async, long delay, long period) {
			this.owner = owner;
			this.runnable = runnable;
			this.async = async;
			this.period = period;
			this.nextTick = currentTick + Math.max(1, delay);
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}

	private synchronized Task schedule(Plugin plugin, Runnable task, boolean async, long delay, long period) {
		Task t = new Task(plugin, task, async, delay, period);
		pending.add(t);
		return t;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, false, 0, -1);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, false, delay, Math.max(1, period));
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		// Like a server's scheduler, it starts on the next tick, after the caller holds the task.
		return schedule(plugin, task, true, 0, -1);
	}

	@Override
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, true, delay, -1);
	}

	private void runAsync(Task t) {
		asyncRunning.incrementAndGet();
		pool.execute(() -> {
			try {
				if (!t.cancelled) {
					t.runnable.run();
				}
			} catch (Throwable e) {
				System.err.println("Asynchronous task " + t.id + " of " + t.owner.getName() + " failed:");
				e.printStackTrace();
			} finally {
				asyncRunning.decrementAndGet();
			}
		});
	}

	/** Advances one tick and runs what is due, in the order scheduled. */
	void tick() {
		List<Task> due = new ArrayList<>();
		synchronized (this) {
			currentTick++;
			pending.removeIf(t -> t.cancelled);
			for (Task t : pending) {
				if (t.nextTick <= currentTick) {
					due.add(t);
				}
			}
		}
		for (Task t : due) {
			if (t.cancelled) {
				continue;
			}
			if (t.async) {
				runAsync(t);
			} else {
				try {
					t.runnable.run();
				} catch (Throwable e) {
					System.err.println("Task " + t.id + " of " + t.owner.getName() + " failed:");
					e.printStackTrace();
				}
			}
			synchronized (this) {
				if (t.period > 0 && !t.cancelled) {
					t.nextTick = currentTick + t.period;
				} else {
					pending.remove(t);
				}
			}
		}
	}

	/** Asynchronous tasks running (or handed to the pool and not yet finished). */
	public int getAsyncRunning() {
		return asyncRunning.get();
	}

	/** Cancels every task of the plug-in. */
	public synchronized void cancelTasks(Plugin plugin) {
		for (Task t : pending) {
			if (t.owner == plugin) {
				t.cancel();
			}
		}
	}

	void shutdown() {
		synchronized (this) {
			pending.forEach(Task::cancel);
			pending.clear();
		}
		pool.shutdown();
		try {
			pool.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
