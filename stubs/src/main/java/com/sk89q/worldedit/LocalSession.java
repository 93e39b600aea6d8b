/*
 * Holds one selection. getSelection takes a Bukkit World, unlike WorldEdit's own.
 */
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;

import org.bukkit.World;

/**
 * Stand-in for WorldEdit (not WorldEdit's own code): one player's session and selection.
 */
public final class LocalSession {

	private World world;
	private Region selection;

	public void setSelection(World world, Region selection) {
		this.world = world;
		this.selection = selection;
	}

	public World getSelectionWorld() {
		return world;
	}

	public Region getSelection(World world) throws IncompleteRegionException {
		if (selection == null || world == null || !world.equals(this.world)) {
			throw new IncompleteRegionException();
		}
		return selection;
	}
}
