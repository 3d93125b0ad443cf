package blackboard.apps.cx.papi;

import blackboard.data.course.Cartridge;

/**
 * Gives an export access to its PackageWriter and PackageInfo. It also provides a log for
 * non-fatal messages and its own cleanup step, which is separate from PackageWriter.cleanup.
 */
public interface PackageWriterSupport {

    /**
     * Returns an instance of PackageWriter.
     */
    public PackageWriter getWriter() throws PackageException;

    /**
     * Returns an instance of PackageInfo.
     */
    public PackageInfo getPackageInfo() throws PackageException;
    
    /**
     * Sets and processes the cartridge info to enable 
     * and disable tools in the target cartridge.
     */
    public void setCartridgeInfo(Cartridge cartInfo) throws PackageException;
    
    /**
     * Log a non-fatal message to the course migration UI.
     * 
     * @param message the message
     */
    public void log(String message);
    
    /**
     * Performs any necessary cleanup.
     */
    public void cleanup() throws PackageException;
}
