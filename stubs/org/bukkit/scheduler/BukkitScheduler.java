// Stand-in for the Bukkit API's BukkitScheduler: the stand-in server runs
// the tasks after each line of input, whatever their delay.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	/**
	 * Bukkit waits delay ticks; here none.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(task);
	}

	public void runTasks() {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
		}
	}
}
