package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.util.CxUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.io.File;
import java.util.Collection;

/**
 * This class manages discovery and distribution of package support
 * for any content package types. The first registered implementation
 * whose <code>init</code> accepts the package is returned.
 */
public class PackageSupportFactory
{

	/**
	 * Extension point ids; the registered implementors are queried in the order the registry
	 * returns them.
	 */
	private static final String PS_READER_EXT_POINT_ID = "blackboard.platform.packageReaderSupport"; 

	private static final String PS_WRITER_EXT_POINT_ID = "blackboard.platform.packageWriterSupport"; 
	
	/**
	 * @param control The program's current CxControl.
	 * @param cpFile The Content Package File from which this program's CxControl
	 * can be created.
	 * @return the first initialized implementor of PackageReaderSupport for the given control and File.
	 * @throws PackageException
	 * If the operation fails for any reason.
	 */
	public static PackageReaderSupport getReaderInstance(CxControl control, File cpFile)
	throws PackageException
	{
		// Any failure during lookup or init, checked or not, is rewrapped as PackageException; a
		// throwing init stops the search.
		try {
			Collection<InternalPackageReaderSupport> packageReaderSupportImplementors = 
						ExtensionRegistryFactory.getInstance().getExtensions(PS_READER_EXT_POINT_ID);
			
			for(InternalPackageReaderSupport rs : packageReaderSupportImplementors) {
				// Init is what decides whether an implementor takes the package; the first one to
				// return true wins and later ones are not tried.
				if(rs.init(control, cpFile)) {
					return rs;
				}
			}
		} catch (Exception e) {
			throw new PackageException(e);
		}
		
		// This is reached only when no implementor accepts the package, including when none are
		// registered.
		String bundleEntry = CxUtil.getBundle().getString("cxpackage.invalid.package");
		throw new PackageException(bundleEntry);
	}

	/**
	 * @param control The program's current CxControl.
	 * @param cpFile The Content Package File from which this program's CxControl
	 * can be created.
	 * @return the first initialized implementor of PackageWriterSupport for the given control and File.
	 * @throws PackageException
	 * If the operation fails for any reason.
	 */
	public static PackageWriterSupport getWriterInstance(CxControl control, File cpFile)
	throws PackageException
	{
		try {
			Collection<InternalPackageWriterSupport> packageWriterSupportImplementors = 
						ExtensionRegistryFactory.getInstance().getExtensions(PS_WRITER_EXT_POINT_ID);
			
			// Works the same way as the reader lookup, but over writer implementors and with its
			// own message when none matches.
			for(InternalPackageWriterSupport ws : packageWriterSupportImplementors) {
				if(ws.init(control, cpFile)) {
					return ws;
				}
			}
		} catch (Exception e) {
			throw new PackageException(e);
		}
		
		String bundleEntry = CxUtil.getBundle().getString("cxpackage.invalid.package.type.requested");
		throw new PackageException(bundleEntry);
	}


}
