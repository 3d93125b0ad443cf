package blackboard.apps.cx.bb;

import blackboard.platform.LicenseUtil;
import blackboard.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Used to contain a bb6 package signature - this should uniquely identify this package relative to others.
 * 
 * 
 */
public final class BbPackageSig {
	private String _strSignature = null;			// hex string representing signature

	
	public static final String PACKAGE_SIG_FILE_NAME = ".bb-package-sig";
	
	/**
	 * Changing the algorithm, buffer size, file list or marker rule below makes every stored
	 * signature mismatch.
	 */
	private static final String HASH_ALGORITHM = "MD5";
	private static final int BUFFER_SIZE = 1024;
		
	// List of files to sign
	private static final String[] _files = { ".bb-package-info",
		"imsmanifest.xml" };
	
	
	private BbPackageSig () {
	}


   /** Create a new signature for the package in the given directory.
	*
	* @return Signature object, null will be returned if any errors occur
	*/
	public static final synchronized BbPackageSig create(File packageDir) {
		BbPackageSig packageSig = new BbPackageSig();

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(HASH_ALGORITHM);
		} catch (NoSuchAlgorithmException nsae) {
			return null;
		}

		InputStream is = null;
		File file = null;

		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead = 0;
		int marker = 0;

		// Files that don't exist are skipped, so a missing file changes the hash without causing
		// an error.
		for (int i=0; i<_files.length; i++) {
			file = new File(packageDir, _files[i]);
			
			if (file != null && file.exists()) {
				
				try {

					is = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
					
					// The whole buffer is hashed after each read, including stale bytes past
					// bytesRead, and one byte is overwritten with a counter. With a 1024-byte
					// buffer the first read sets byte 0 to 0 and the next sets byte 1 to 1, so the
					// result is only comparable to signatures made this same way.
					while ((bytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
						if ( bytesRead > 0 ) {
							// Increment the marker (could wrap but this will still work)
							buffer[marker % BUFFER_SIZE] = (byte)marker++;
							digest.update(buffer);
						}
					}
				} catch (Exception e) {
					return null;
					
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							; // do nothing;
						}
					}
				}
			}
		}
		
		// Stored as a hex string so it can be compared as text against the trimmed contents of the
		// signature file.
		packageSig._strSignature = LicenseUtil.getHexString(digest.digest());
		return packageSig;
	}


	
	/** Factory method to load a BbPackageSig object from a file.
	 * 
	 * Will return null if the file doesn't exist.
	 * 
	 * @param packageDir
	 * @return
	 * @throws IOException
	 */
	public final static BbPackageSig load(File packageDir) throws IOException {
		BbPackageSig packageSig = null;
		
		File file = new File(packageDir, PACKAGE_SIG_FILE_NAME);
		if (file.exists()) {
			packageSig = new BbPackageSig();
			
			packageSig._strSignature = FileUtil.readStringFromFile(file);
			// Trimmed so a trailing newline in the file doesn't break equality with a freshly
			// calculated signature.
			if (packageSig._strSignature != null)
				packageSig._strSignature = packageSig._strSignature.trim();
		}
		
		return packageSig;
	}

	
	/** store the bb6 package signature in the given directory
	 * 
	 * @param packageSig
	 * @param packageDir
	 * @throws IOException
	 */
	public final static void store(BbPackageSig packageSig, File packageDir) throws IOException {
		File file = new File(packageDir, PACKAGE_SIG_FILE_NAME);
		FileUtil.writeStringToFile(packageSig._strSignature, file);
	}



	/** determines if this package signature is equal to the given package signature.
	 * 
	 * @param obj
	 * @return
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BbPackageSig) {
			BbPackageSig target = (BbPackageSig) obj;
			// Throws NullPointerException if this signature's string is null.
			return _strSignature.equals(target._strSignature);
			
		} else
			return false;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_strSignature == null) ? 0 : _strSignature.hashCode());
		return result;
	}
	
	
	/** prints signature
	 * 
	 */
	@Override
	public String toString() {
		return _strSignature;
	}

}
