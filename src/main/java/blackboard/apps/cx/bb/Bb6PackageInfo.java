/*
 * Holds package metadata as string properties and saves them as a properties file in the package
 * directory. create gathers them from the operation's config and state, JVM system properties, the
 * default locale, JDBC metadata and a registry release number. store writes them, and load reads
 * them back or returns null when the file is absent. getVersion and getAppVersion parse two of
 * these properties into Version objects.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.PackageInfo;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

public final class Bb6PackageInfo implements PackageInfo
{
  /**
   * This single Properties object backs every accessor. getProperties returns it directly, so a
   * caller's changes reach store and the version getters.
   */
  private Properties _prop = null;

  public static final String VENDOR_STRING = "Blackboard";
  public static final String PACKAGE_INFO_FILE_NAME = ".bb-package-info";
  public static final String CX_PACKAGE_INFO_VERSION_6_0 = "6.0";
  /**
   * create always writes this format version into the cx.package.info.version key.
   */
  private static final String CURRENT_CX_PACKAGE_INFO_VERSION = CX_PACKAGE_INFO_VERSION_6_0;

  public static final String CX_PACKAGE_INFO_VERSION = "cx.package.info.version";  // Version of this package info format
  private static final String FILE_HEADER = "Bb PackageInfo Property File";

  public static final String APP_RELEASE_NUMBER = "app.release.number";

  public static final String CX_CONFIG_COURSE_ID = "cx.config.course.id";
  public static final String CX_CONFIG_LOGS = "cx.config.logs";
  public static final String CX_CONFIG_OPERATION = "cx.config.operation";
  public static final String CX_CONFIG_PACKAGE_NAME = "cx.config.package.name";
  public static final String CX_CONFIG_PACKAGE_IDENTIFIER = "cx.config.package.identifier";
  public static final String CX_CONFIG_FULL_VALUE = "cx.config.full.value";

  public static final String DB_DRIVER_NAME = "db.driver.name";
  public static final String DB_DRIVER_VERSION = "db.driver.version";
  public static final String DB_PRODUCT_NAME = "db.product.name";
  public static final String DB_PRODUCT_VERSION = "db.product.version";

  public static final String JAVA_CLASS_PATH = "java.class.path";
  public static final String JAVA_HOME = "java.home";
  public static final String JAVA_VENDOR = "java.vendor";
  public static final String JAVA_VERSION = "java.version";
  public static final String JAVA_DEFAULT_LOCALE = "java.default.locale";

  public static final String OS_ARCH = "os.arch";
  public static final String OS_NAME = "os.name";
  public static final String OS_VERSION = "os.version";

  /**
   * Instances are made only by create or load.
   */
  private Bb6PackageInfo()
  {
    _prop = new Properties();
  }

  public static final Bb6PackageInfo create(CxControl cxControl)
  {
    Bb6PackageInfo info = new Bb6PackageInfo();
    Properties prop = info.getProperties();
    prop.setProperty(CX_PACKAGE_INFO_VERSION, CURRENT_CX_PACKAGE_INFO_VERSION);

    CxConfig config = cxControl.getCxConfig();
    // Each value set here must be non-null, because Properties rejects null values with
    // NullPointerException, which create does not catch.
    prop.setProperty(CX_CONFIG_COURSE_ID, config.getCourseId());
    prop.setProperty(CX_CONFIG_LOGS, config.getLogs().toString());
    prop.setProperty(CX_CONFIG_OPERATION, config.getOperation().toExternalString());
    prop.setProperty(CX_CONFIG_PACKAGE_NAME, config.getPackageName());
    // The config's full toString form is kept alongside the separate fields.
    prop.setProperty(CX_CONFIG_FULL_VALUE, config.toString());
    prop.setProperty(CX_CONFIG_PACKAGE_IDENTIFIER, cxControl.getCxState().getPackageIdentifier());

    prop.setProperty(JAVA_CLASS_PATH, System.getProperty(JAVA_CLASS_PATH));
    prop.setProperty(JAVA_HOME, System.getProperty(JAVA_HOME));
    prop.setProperty(JAVA_VENDOR, System.getProperty(JAVA_VENDOR));
    prop.setProperty(JAVA_VERSION, System.getProperty(JAVA_VERSION));
    // Stored in Locale.toString form, such as "en_US".
    prop.setProperty(JAVA_DEFAULT_LOCALE, Locale.getDefault().toString());

    prop.setProperty(OS_ARCH, System.getProperty(OS_ARCH));
    prop.setProperty(OS_NAME, System.getProperty(OS_NAME));
    prop.setProperty(OS_VERSION, System.getProperty(OS_VERSION));

    // On SQLException the remaining database keys are left unset, while keys already set stay; for
    // example, a failure in getDriverVersion keeps the driver name only.
    try
    {
      DatabaseMetaData metadata = cxControl.getConnection().getMetaData();
      prop.setProperty(DB_DRIVER_NAME, metadata.getDriverName());
      prop.setProperty(DB_DRIVER_VERSION, metadata.getDriverVersion());

      prop.setProperty(DB_PRODUCT_NAME, metadata.getDatabaseProductName());
      prop.setProperty(DB_PRODUCT_VERSION, metadata.getDatabaseProductVersion());
    }
    catch (SQLException se) { /* Do nothing */ }

    try
    {
      SystemRegistryEntryDbLoader loader = (SystemRegistryEntryDbLoader)cxControl.getDbPm().getLoader("SystemRegistryEntryDbLoader");
      // Reads the "release_number" registry entry over the control's connection. Any failure,
      // including a missing entry, just leaves app.release.number unset.
      SystemRegistryEntry entry = loader.loadByKey("release_number", cxControl.getConnection());
      prop.setProperty(APP_RELEASE_NUMBER, entry.getValue());
    }
    catch (Exception e) { /* Do nothing */ }

    return info;
  }

  public static final Bb6PackageInfo load(File packageDir) throws IOException
  {
    // The dot-prefixed file sits directly in the package directory, the same path that store
    // writes.
    File file = new File(packageDir, PACKAGE_INFO_FILE_NAME);
    if(file.exists())
    {
      Bb6PackageInfo info = new Bb6PackageInfo();
      Properties prop = info.getProperties();

      FileInputStream fis = null;

      try
      {
        fis = new FileInputStream(file);
        // Properties.load reads the stream as ISO 8859-1 with escapes, matching the form that
        // store writes.
        prop.load(fis);
      }
      finally
      {
        // The stream is closed even when load throws, and the IOException still propagates.
        if(fis != null)
        {
          fis.close();
        }
      }

      return info;
    }

    // A null return means the package has no info file; callers must check for it.
    return null;
  }

  public static final void store(Bb6PackageInfo packageInfo, File packageDir) throws IOException
  {
    FileOutputStream fos = null;

    try
    {
      File file = new File(packageDir, PACKAGE_INFO_FILE_NAME);
      fos = new FileOutputStream(file);
      // Overwrites any existing info file, writing FILE_HEADER and a timestamp as comment lines
      // above the properties.
      packageInfo.getProperties().store(fos, FILE_HEADER);
    }
    finally
    {
      if(fos != null)
      {
        fos.close();
      }
    }
  }

  public String getProperty(String key)
  {
    return _prop.getProperty(key);
  }

  public Properties getProperties()
  {
    return _prop;
  }

  public String toString()
  {
    return _prop.toString();
  }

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
    try
    {
      // Parses the format version that create wrote; a VersionException becomes an unchecked
      // RuntimeException, so this interface method declares nothing.
      return Version.parse(_prop.getProperty(CX_PACKAGE_INFO_VERSION));
    }
    catch(VersionException ve)
    {
      throw new RuntimeException(ve);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.papi.PackageInfo#getAppVersion()
   */
  public Version getAppVersion()
  {
    try
    {
      // Parses the stored release number the same way, with parse failures rethrown unchecked.
      return Version.parse(_prop.getProperty(APP_RELEASE_NUMBER));
    }
    catch(VersionException ve)
    {
      throw new RuntimeException(ve);
    }
  }

}
