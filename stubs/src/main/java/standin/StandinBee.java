/*
 * Keeps each value set on the bee and nothing more; setHealth stores any number, where the server
 * throws outside zero to maximum health.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Bee;

/**
 * Stand-in server (not the game server's code): a bee that only keeps what is set on it.
 */
public final class StandinBee implements Bee {
	private final Location location;
	private String customName;
	private boolean nectar;
	private boolean stung;
	private double health = 10;
	private boolean adult = true;
	private Location hive;

	public StandinBee(Location location) {
		this.location = location;
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public String getCustomName() {
		return customName;
	}

	@Override
	public void setCustomName(String name) {
		customName = name;
	}

	@Override
	public boolean hasNectar() {
		return nectar;
	}

	@Override
	public void setHasNectar(boolean nectar) {
		this.nectar = nectar;
	}

	@Override
	public boolean hasStung() {
		return stung;
	}

	@Override
	public void setHasStung(boolean stung) {
		this.stung = stung;
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public void setHealth(double health) {
		this.health = health;
	}

	@Override
	public boolean isAdult() {
		return adult;
	}

	@Override
	public void setAdult() {
		adult = true;
	}

	@Override
	public void setBaby() {
		adult = false;
	}

	@Override
	public Location getHive() {
		return hive;
	}

	@Override
	public void setHive(Location hive) {
		this.hive = hive;
	}
}
