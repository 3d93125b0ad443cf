package blackboard.apps.cx.bb;

import blackboard.apps.cx.papi.PackageInfo;
import blackboard.platform.plugin.Version;

/**
 * Fixed package info describing a Blackboard 5.0 package.
 *
 */
public class Bb5PackageInfo implements PackageInfo
{
  public static final String VENDOR_STRING = "Blackboard";
  /**
   * Fixed version, so the package format and app version always report 5.0.0.0.
   */
  private final static Version VERSION = new Version(5, 0, 0, 0);


  public String getVendor()
  {
    return VENDOR_STRING;
  }
  
  /* (non-Javadoc)
   * @see blackboard.apps.cx.papi.PackageInfo#getAppVendor()
   */
  public String getAppVendor()
  {
    return getVendor();
  }


  public Version getVersion()
  {
    return VERSION;
  }
  
  /* (non-Javadoc)
   * @see blackboard.apps.cx.papi.PackageInfo#getAppVersion()
   */
  public Version getAppVersion()
  {
    // Same as getVersion, since a Bb5 package has no separate app release number.
    return VERSION; 
  }
}
