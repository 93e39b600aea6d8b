/*
 * Maps each wood kind to its standing-sign and wall-sign block materials, so Bukkit blocks can be
 * classified as signs. The static checks scan every constant's materials against a block's type,
 * while isValid tests whether a constant's own pair is one of the nine matching same-wood pairs.
 */
package de.ixririx.plots;

import org.bukkit.Material;
import org.bukkit.block.Block;

public enum SignType {

	OAK(Material.OAK_SIGN, Material.OAK_WALL_SIGN),
	SPRUCE(Material.SPRUCE_SIGN, Material.SPRUCE_WALL_SIGN),
	BIRCH(Material.BIRCH_SIGN, Material.BIRCH_WALL_SIGN),
	JUNGLE(Material.JUNGLE_SIGN, Material.JUNGLE_WALL_SIGN),
	ACACIA(Material.ACACIA_SIGN, Material.ACACIA_WALL_SIGN),
	DARK_OAK(Material.DARK_OAK_SIGN, Material.DARK_OAK_WALL_SIGN),
	CRIMSON(Material.CRIMSON_SIGN, Material.CRIMSON_WALL_SIGN),
	WARPED(Material.WARPED_SIGN, Material.WARPED_WALL_SIGN),
	MANGROVE(Material.MANGROVE_SIGN, Material.MANGROVE_WALL_SIGN);
	
	/**
	 * Standing and wall materials of one wood kind, fixed by the constructor.
	 */
	private final Material ground, wall;
	
	private SignType(Material ground, Material wall) {
		this.ground = ground;
		this.wall = wall;
	}
	
	public final Material getGroundType() {
		return this.ground;
	}
	
	public final Material getWallType() {
		return this.wall;
	}
	
	/**
	 * Every constant declared above passes, since each is built from its matching pair.
	 */
	public final boolean isValid() {
		if((this.ground == Material.OAK_SIGN && this.wall == Material.OAK_WALL_SIGN)
		|| (this.ground == Material.SPRUCE_SIGN && this.wall == Material.SPRUCE_WALL_SIGN)
		|| (this.ground == Material.BIRCH_SIGN && this.wall == Material.BIRCH_WALL_SIGN)
		|| (this.ground == Material.JUNGLE_SIGN && this.wall == Material.JUNGLE_WALL_SIGN)
		|| (this.ground == Material.ACACIA_SIGN && this.wall == Material.ACACIA_WALL_SIGN)
		|| (this.ground == Material.DARK_OAK_SIGN && this.wall == Material.DARK_OAK_WALL_SIGN)
		|| (this.ground == Material.CRIMSON_SIGN && this.wall == Material.CRIMSON_WALL_SIGN)
		|| (this.ground == Material.WARPED_SIGN && this.wall == Material.WARPED_WALL_SIGN)
		|| (this.ground == Material.MANGROVE_SIGN && this.wall == Material.MANGROVE_WALL_SIGN)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null block yields false; otherwise the block's type is compared to both materials of each
	 * constant, so a block of SPRUCE_WALL_SIGN matches SPRUCE.wall and returns true.
	 */
	public static final boolean isSign(Block block) {
		if(block == null) {
			return false;
		}
		for(SignType type : values()) {
			if(block.getType() == type.ground || block.getType() == type.wall) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like isSign, but compares only the standing material, so wall signs give false.
	 */
	public static final boolean isStandingSign(Block block) {
		if(block == null) {
			return false;
		}
		for(SignType type : values()) {
			if(block.getType() == type.ground) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares only the wall material, so standing signs give false.
	 */
	public static final boolean isWallSign(Block block) {
		if(block == null) {
			return false;
		}
		for(SignType type : values()) {
			if(block.getType() == type.wall) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Always returns OAK.
	 */
	@Deprecated(since = "1.16.1", forRemoval = true)
	public static final SignType getDefault() {
		return SignType.OAK;
	}
	
}
