/*
 * Immutable three-part version of major, minor and build numbers, with no comparison or parsing of
 * its own.
 */
package ZallaTia.Common;

public class Version {

	private final int _major;
	
	private final int _minor;
	
	private final int _build;
	
	public Version(int major, int minor, int build) {
		_major = major;
		_minor = minor;
		_build = build;
	}
	
	public int getBuild() {
		return _build;
	}
	
	public int getMajor() {
		return _major;
	}
	
	public int getMinor() {
		return _minor;
	}
	
}
