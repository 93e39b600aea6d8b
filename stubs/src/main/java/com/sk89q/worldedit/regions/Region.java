/*
 * Sorts the corners into min and max; WorldEdit's Region is an interface.
 */
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

/**
 * Stand-in for WorldEdit (not WorldEdit's own code): a cuboid selection between two corners.
 */
public final class Region {

	private final BlockVector3 min, max;

	public Region(BlockVector3 a, BlockVector3 b) {
		this.min = BlockVector3.at(Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ()));
		this.max = BlockVector3.at(Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
	}

	public BlockVector3 getMinimumPoint() {
		return min;
	}

	public BlockVector3 getMaximumPoint() {
		return max;
	}
}
