package blackboard.apps.cx.papi;

/**
 * This is a package-level exception class indicating an error during package
 * read/write or apps.cx and vendor extension operations.  Synchronized 
 * with the PackageReader/Writer departure from throwing Exceptions.
 */

public class PackageException extends RuntimeException {

	/**
	 * Fixed so serialized instances stay compatible with this class.
	 */
	private static final long serialVersionUID = 651293439933478524L;

	/**
	 * As a RuntimeException, this can be thrown from reader and writer methods without callers
	 * having to declare it.
	 */
	public PackageException(String msg)
	{
		super(msg);
	}
	
	public PackageException(Exception nestedException)
	{
		super(nestedException);
	}
	
	public PackageException(String msg, Exception nestedException)
	{
		super(msg, nestedException);
	}
}
