package de.ixririx.plots;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the latest published version string of a SpigotMC resource from its legacy update
 * endpoint, or from the address in the system property plots.update-url.
 */
final class UpdateChecker {
	
	private JavaPlugin plugin;
	private int resourceId;
	
	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}
	
	public final CompletableFuture<String> getVersion() {
		CompletableFuture<String> fut = new CompletableFuture<>();
		// Runs off the server thread, so callbacks chained on the future also run there unless
		// they are rescheduled.
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
			
			try(InputStream inputStream = new URL(System.getProperty("plots.update-url", "https://api.spigotmc.org/legacy/update.php?resource=" + resourceId)).openStream();
				 Scanner scanner = new Scanner(inputStream)) {
				
				// An empty response completes nothing, so the future then stays pending.
				if(scanner.hasNext()) {
					fut.complete(scanner.next());
				}
				
			} catch(IOException exception) {
				fut.completeExceptionally(exception);
			}
			
		});
		return fut;
	}

}
