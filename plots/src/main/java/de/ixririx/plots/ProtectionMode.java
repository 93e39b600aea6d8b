package de.ixririx.plots;

/**
 * Which plot worlds Plots protects, as config.yml's protection-mode value names it.
 */
public enum ProtectionMode {
	ALL_WORLDS, WHITELIST_PROTECTED, NO_PROTECTION;
}
