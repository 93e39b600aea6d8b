/*
 * Three ways of handling explosions, the value that Config.getExplosionMode returns.
 */
package de.ixririx.plots;

public enum ExplosionMode {

	HARD_CANCEL,
	SOFT_CANCEL,
	NO_CANCEL;

}
