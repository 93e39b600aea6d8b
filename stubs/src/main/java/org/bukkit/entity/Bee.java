package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in for the game server's API (not the server's own code): a bee.
 */
public interface Bee extends LivingEntity {
	String getCustomName();

	void setCustomName(String name);

	boolean hasNectar();

	void setHasNectar(boolean nectar);

	boolean hasStung();

	void setHasStung(boolean stung);

	double getHealth();

	void setHealth(double health);

	boolean isAdult();

	void setAdult();

	void setBaby();

	Location getHive();

	void setHive(Location hive);
}
