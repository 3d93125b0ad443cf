package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxControl;

import java.io.File;

/**
 * This interface should NOT be implemented by external developers. 
 * <p>
 * Extensions implementing this interface will be able to provide PackageWriterSupport
 * for the given content package from within external Extensions (so that external 
 * clients can ask that providers implementing this interface take this job)
 */
public interface InternalPackageWriterSupport extends PackageWriterSupport {

    /**
     * This method initializes this InternalPackageWriterSupport object using from the given
     * Content Cartridge that is supplied via the given CxControl 
     * and is located in the given packageDir.
     * 
     * @param cxControl
     * @param packageDir
     * @return true if this InternalPackageWriterSupport can write to the package in the given packageDir, false otherwise.
     */
    public boolean init(CxControl cxControl, File packageDir)
    throws PackageException;       
}
