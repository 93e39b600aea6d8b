package de.ixririx.plots;

import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A super customized version class.
 * <p>
 * Some examples:
 * <ul>
 * 	<li>1.17.3 DEV1 is representated as 1.17.3_b1</li>
 * </ul>
 */
public final class Version implements Comparable<Version> {

	/** A standard comparator. */
	public static final Comparator<Version> VERSION_COMPARATOR = (v1, v2) -> v1.compareTo(v2);
	
	/** Invalid content to represent "no value". */
	public static final Version INVALID = new Version(-1, -1, -1, -1);
	
	/**
	 * -1 in version or beta means "not set". All four at -1 is the INVALID value.
	 */
	private final int major, minor, version, beta;
	
	/**
	 * Creates a new version object.
	 * <br>Do not user this method to instantiate manual.
	 */
	private Version(int major, int minor, int version, int beta) {
		this.major = major;
		this.minor = minor;
		this.version = version;
		this.beta = beta;
	}
	
	@Override
	/**
	 * Returns the content of the object as a string. A version without version number will be printed as
	 * <i>major.minor</i>, one without beta number as <i>major.minor.version</i>.<br>
	 * A complete version wil be printed as <i>major.minor.version_bbeta</i>.
	 * 
	 * @return version as string
	 */
	public final String toString() {
		if(isInvalid()) return "{Invalid Version}";
		if(version != -1) {
			if(beta != -1) {
				return  String.valueOf(major) + "." + minor + "." + version + "_b" + beta;
			} else {
				return String.valueOf(major) + "." + minor + "." + version;
			}
		} else {
			return String.valueOf(major) + "." + minor;
		}
	}
	
	@Override
	public final int compareTo(Version v) {
		
		// An invalid version sorts below every valid one. Two invalid versions fall through to
		// equals and compare as 0.
		if(isInvalid() && !v.isInvalid()) return -1;
		if(!isInvalid() && v.isInvalid()) return 1;
		
		if(this.equals(v)) return 0;
		
		if(v.major > major) {
			return -1;
		} else if(v.major < major) {
			return 1;
		}
		
		if(v.minor > minor) {
			return -1;
		} else if(v.minor < minor) {
			return 1;
		}
		
		// A version with no third number (-1) sorts below one that has it, so 1.17 < 1.17.0.
		if(v.version > version) {
			return -1;
		} else if(v.version < version) {
			return 1;
		}
		
		// A beta sorts below the release with the same numbers: 1.17.3_b1 < 1.17.3.
		if(isBeta() && !v.isBeta()) return -1;
		if(!isBeta() && v.isBeta()) return 1;
		
		if(v.beta > beta) {
			return -1;
		} else if(v.beta < beta) {
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public final boolean equals(Object o) {
		if(o instanceof Version) {
			Version v = (Version) o;
			return v.major == major && v.minor == minor && v.version == version && v.beta == beta;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if this object has only a not-set values.
	 */
	public final boolean isInvalid() {
		// Any instance whose four fields are all -1 counts as invalid, not only the INVALID
		// constant.
		return this == INVALID || this.equals(INVALID);
	}
	
	/**
	 * Checks if this object has a custom version number. Some versions doesn't store a version number.
	 */
	public final boolean hasVersion() {
		return version != -1;
	}
	
	/**
	 * Checks if this instance is a beta version.
	 */
	public final boolean isBeta() {
		return beta != -1;
	}
	
	/**
	 * Returns the major version.
	 */
	public final int getMajor() {
		return major;
	}
	
	/**
	 * Returns the minor version.
	 */
	public final int getMinor() {
		return minor;
	}
	
	/**
	 * Returns the custom version number.<br>Will be <b>-1</b> if none was set.
	 */
	public final int getVersion() {
		return version;
	}
	
	/**
	 * Returns the beta version number.<br>Will be <b>-1</b> if none was set or
	 * if this version is not a beta version.
	 */
	public final int getBeta() {
		return beta;
	}
	
	/**
	 * Returns a new Version object by specifying the version number.
	 * @param str string
	 * @return new Version instance
	 * @throws IllegalArgumentException if an argument is not valid to create a version number.
	 */
	public static final Version fromString(String str) {
		// Needs at least "major.minor". "1.17" gives (1, 17, -1, -1), and "1.17.3_b2" gives (1,
		// 17, 3, 2). Tokens after the third are ignored.
		StringTokenizer toke = new StringTokenizer(str, ".");
		try {
			int major = Integer.parseInt(toke.nextToken());
			int minor = Integer.parseInt(toke.nextToken());
			
			if(!toke.hasMoreTokens()) {
				return new Version(major, minor, -1, -1);
			}
			
			String s = toke.nextToken();
			if(s.toLowerCase().contains("_b")) {
				// Beta
				
				StringTokenizer toke1 = new StringTokenizer(s, "_b");
				int version = Integer.parseInt(toke1.nextToken());
				int beta = Integer.parseInt(toke1.nextToken());
				
				return new Version(major, minor, version, beta);
				
			} else {
				// No Beta
				
				int version = Integer.parseInt(s);
				
				return new Version(major, minor, version, -1);
				
			}
		} catch(NoSuchElementException | NumberFormatException e) {
			// Callers only need to catch IllegalArgumentException for missing parts or non-numeric
			// parts.
			throw new IllegalArgumentException("malformed version string", e);
		}
	}
	
}
