package de.ixririx.plots;

/**
 * A config that wraps another one.
 */
public non-sealed interface WrapperConfig extends Config {
}
