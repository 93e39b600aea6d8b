package de.ixririx.plots;

/**
 * The config as read from config.yml.
 */
public non-sealed interface SuperConfig extends Config {
}
