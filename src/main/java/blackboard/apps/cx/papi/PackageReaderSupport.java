package blackboard.apps.cx.papi;

import java.util.ResourceBundle;

/**
 * This is the interface which should be implemented as a Vendor Extension to install Package Support
 * for the given content package.
 */
public interface PackageReaderSupport {
    /**
     * @return a PackageReader implementation that is used to consume the content
     * of the Content Package supplied via this interface's CxControl.
     */
    public PackageReader getReader()
    throws PackageException;

    /**
     * This method returns PackageInfo for the Content Package supplied to this
     * implementation via the given CxControl.
     * 
     * @return PackageInfo for the Content Package supplied via this interface's CxControl
     */
    public PackageInfo getPackageInfo()
    throws PackageException;    

    /**
     * @return CartridgeInfo for the Content Package supplied to this implementation
     * via the given CxControl.
     */
    public CartridgeInfo getCartridgeInfo()
    throws PackageException;

    /**
     * Obtain the resource bundle -- if any -- containing package importer specific
     * error messages, entries for which reside in the assessment log file.
     * 
     * @return A resource bundle containing additional error message entries for the
     * 		   assessment error log file.
     * @exception PackageException Some error occurred.
     */
    public ResourceBundle getLoggingBundle()
        throws PackageException;
    
    /**
     * This operation performs tasks necessary for cleaning up any resources
     * used by the implementor throughout the processing. This could include
     * releasing connections to the database, I/O streams to disk or anything
     * else the reader implementor uses in their own implementation.
     *
     * @exception PackageException  Some error occurred.
     */
    public void cleanup()
            throws PackageException;
}
