package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CartridgeInfo;
import blackboard.apps.cx.papi.InternalPackageReaderSupport;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.papi.PackageInfo;
import blackboard.apps.cx.papi.PackageReader;
import blackboard.apps.cx.util.CxUtil;
import blackboard.platform.plugin.Version;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * Works out which package layout a directory holds and sets up the matching reader and package
 * info.
 */
public class BbPackageReaderSupport implements InternalPackageReaderSupport {
	private enum Type {Ci4, Bb5, Bb6, Unknown};
	
	private CxControl _cxControl = null;
	private File _packageDir = null;
	private PackageInfo _packInfo = null;
	private BbCartridgeInfo _cartInfo = null;
	private Type _packType = null;
	private PackageReader _reader = null;
        
	

	@Override
	public boolean init(CxControl cxControl, File packageDir) throws PackageException {
		_cxControl = cxControl;
		_packageDir = packageDir;

		// The layout decides everything below. Bb6 also loads cartridge info and checks the
		// signature; Bb5 gets an empty package info and no cartridge info; Ci4 is rejected;
		// unknown makes init return false.
		_packType = identifyPackage(packageDir);
            
		switch (_packType) {
			case Bb6:
				_reader = new Bb6PackageReader(_cxControl, _packageDir);
				loadBb6PackageInfo();
				loadCartridgeInfo();
				// Must come after loadBb6PackageInfo, since the check reads the app version from
				// the package info.
				checkPackageSignature();
				break;
			case Bb5:
				_reader = new Bb5PackageReader(_cxControl, _packageDir);
				loadBb5PackageInfo();
				break;
			case Ci4:
			{
				String message = CxUtil.getBundle().getString("cxpackage.package.ci4.error");
				throw new PackageException(message);                
			}
			default:
				return false;
		}

		return true;
	}


	@Override
	public PackageReader getReader() throws PackageException {
		return _reader;
	}


	@Override
	public PackageInfo getPackageInfo() throws PackageException {
		return _packInfo;
	}


	@Override
	public CartridgeInfo getCartridgeInfo() throws PackageException {
		return _cartInfo;
	}
	
	@Override
	public ResourceBundle getLoggingBundle() throws PackageException {
		// use default resource bundle.
		return null;
	}

	@Override
	public void cleanup() throws PackageException {
	}

	
	/** Load the bb5 package file
	 * 
	 */
	private void loadBb5PackageInfo() {
		_packInfo = new Bb5PackageInfo();
	}

	
	/** Load the bb6 package file.  If it cannot be read, a warning is logged and
	 * a new package info is created instead.
	 * 
	 */
	private void loadBb6PackageInfo() {
		// An unreadable package info file only logs a warning; a fresh info built from the control
		// stands in, so the app version comes from it.
		try {
			_packInfo = Bb6PackageInfo.load(_packageDir);
			
		} catch (IOException ioe) {
			_cxControl.logWarning(ioe, "cxpackage.packageread.error");
			_packInfo = Bb6PackageInfo.create(_cxControl);
		}
		
	}


	/** load the cartridge info file.  will throw exception if a problem loading.
	 * 
	 * @throws PackageException
	 */
	private void loadCartridgeInfo() throws PackageException {
		try {
			// Stays null when the package has no cartridge info file; getCartridgeInfo then
			// returns null.
			_cartInfo = BbCartridgeInfo.load(_packageDir);
		} catch (IOException ioe) {
			throw new PackageException(ioe);
		}
	}
        
        
	/** identify the type of package that we are processing.  This is necessary to figure out
	 * a) which reader to use while extracting the package and b) how to handle existing extracted
	 * packages.
	 * 
	 * @param packageDir
	 * @throws PackageException
	 */
	private Type identifyPackage(File packageDir) throws PackageException {
		// Checked in order. A directory with a manifest and both .bb-package-info and res00001.dat
		// is treated as Bb6.
		if (new File(packageDir, "imsmanifest.xml").exists() &&
			new File(packageDir, ".bb-package-info").exists()) {
			return Type.Bb6;
			
		} else if (new File(packageDir, "imsmanifest.xml").exists() &&
				   new File(packageDir, "res00001.dat").exists()) {
			return Type.Bb5;
			
		} else if (new File(packageDir, "META-INF/MANIFEST.IMS").exists() &&
				   new File(packageDir, "Blackboard.md").exists()) {
			return Type.Ci4;
			
		} else {
			return Type.Unknown;
		}
	}

	
	/** For packages created by version 6.0.11.0 or later, checks that the stored package
	 * signature exists and matches the signature calculated from the package contents.
	 * A warning is logged otherwise.
	 * 
	 */
	private void checkPackageSignature() {
		try {
			int nCompare = _packInfo.getAppVersion().compare(new Version(6, 0, 11, 0));
			// Assumes compare returns exactly 0 or 1 for same-or-newer; other positive values
			// would skip the check.
			if (nCompare == 0 || nCompare == 1) {
				boolean bShowWarning = false;

				BbPackageSig packageSig = BbPackageSig.load(_packageDir);

				if (packageSig == null)
					// no signature stored in the package
					bShowWarning = true;
				else {
					// Calculate actual package signature
					BbPackageSig calculatedSig = BbPackageSig.create(_packageDir);
					
					// if they don't match then there were some part of the package that was not included.
					if (calculatedSig != null && !packageSig.equals(calculatedSig))
						bShowWarning = true;
				}
				
				if (bShowWarning)
					_cxControl.logWarning("cxpackage.package.incompatible.error");
			}
				
		} catch (Exception e) {
			/* don't do anything if protocol isn't followed for any reason. */
		}
	}
}
