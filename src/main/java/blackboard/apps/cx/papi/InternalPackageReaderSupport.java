package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxControl;

import java.io.File;

/**
 *  This interface should NOT be implemented by external developers. 
 *  <p>
 *  Extensions implementing this interface will be able to provide PackageReaderSupport
 *  for the given content package from outside of external Extensions (so external 
 *  clients can ask that providers implementing this interface take this job)
 */
public interface InternalPackageReaderSupport extends PackageReaderSupport {

	/**
	 * This method initializes this InternalPackageReaderSupport object using from the given
	 * Content Cartridge that is supplied via the given CxControl 
	 * and is located in the given packageDir.
	 * 
	 * @param cxControl
	 * @param packageDir
	 * @return true if this InternalPackageReaderSupport can consume the package in the given packageDir, false otherwise.
	 */
	public boolean init(CxControl cxControl, File packageDir)
	throws PackageException;       
}
