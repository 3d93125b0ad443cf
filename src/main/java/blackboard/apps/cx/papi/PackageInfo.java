package blackboard.apps.cx.papi;

import blackboard.platform.plugin.Version;

/**
 * This interface provides information about the package in which the
 * associated PackageReader/Writer will be consuming/building.
 */

public interface PackageInfo {

	/**
	 * 
	 * @return The unique vendor identifier for this package.
	 */
	public String getVendor();
	
	/**
	 * 
	 * @return The unique application vendor identifier for this package.
	 */
	public String getAppVendor();
	
	/**
	 * 
	 * @return The version of the package.
	 */
	public Version getVersion();
	
	/**
	 * The exact version of the digest of which this package was generated.
	 * 
	 * @return The version of the application vendor extension that was issued.
	 */
	public Version getAppVersion();
}
