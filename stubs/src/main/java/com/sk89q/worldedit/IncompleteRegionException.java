package com.sk89q.worldedit;

/**
 * Stand-in for WorldEdit (not WorldEdit's own code): thrown when a player has no full selection.
 */
public class IncompleteRegionException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteRegionException() {
		super("the selection is incomplete");
	}
}
