/*
 * Accepts file names ending in .dat, except those ending in _price.dat or _lock.dat.
 */
package de.ixririx.plots;

import java.io.File;
import java.io.FilenameFilter;

@Deprecated
public class PlotFileFilter implements FilenameFilter {
	
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".dat") && !name.endsWith("_price.dat") && !name.endsWith("_lock.dat");
	}
}
