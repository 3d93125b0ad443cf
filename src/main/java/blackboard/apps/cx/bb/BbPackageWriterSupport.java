/*
 * Produces Bb6 package output in a directory. init creates the writer and a fresh package info,
 * setCartridgeInfo writes the cartridge file at once, and log appends lines to a log file. cleanup
 * must run last. It finishes the writer, stores the package info, closes the log, and then writes
 * a signature computed from the package info and manifest files.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.InternalPackageWriterSupport;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.papi.PackageInfo;
import blackboard.apps.cx.papi.PackageWriter;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.course.Cartridge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BbPackageWriterSupport implements InternalPackageWriterSupport {
	private CxControl _cxControl = null;
	private File _packageDir = null;
	private Bb6PackageInfo _packInfo = null;
	private PackageWriter _writer = null;
	/**
	 * Opened lazily by the first log call and closed only in cleanup.
	 */
	private BufferedWriter _logWriter = null;

	private static final String LOG_INFO_FILE_NAME = ".bb-log-info";


	@Override
	public boolean init(CxControl cxControl, File packageDir) throws PackageException {
		_cxControl = cxControl;
		_packageDir = packageDir;
		
		_writer = new Bb6PackageWriter(_cxControl, _packageDir);
		_packInfo = Bb6PackageInfo.create(_cxControl);
		
		return true;
	}

	
	@Override
	public PackageWriter getWriter() throws PackageException {
		return _writer;
	}


	@Override
	public PackageInfo getPackageInfo() throws PackageException {
		return _packInfo;
	}

	
	@Override
	public void setCartridgeInfo(Cartridge cart) throws PackageException {
		try {
			BbCartridgeInfo cartInfo = BbCartridgeInfo.create(cart);
			BbCartridgeInfo.store(cartInfo, _packageDir);
		} catch (IOException ioe) {
			String message = CxUtil.getBundle().getString("cxpackage.unable.write.cart.info");
			throw new PackageException(message, ioe);
		}
		
	}
	
	
	/** basic logging operation.  writes provided message to the log info file
	 * in the package directory.
	 * 
	 * @param logMsg
	 */
	@Override
	public void log(String logMsg) {
		try {
			// FileWriter truncates any existing log file, but only on the first call, since the
			// writer is then reused.
			if (_logWriter == null) {
				File logFile = new File(_packageDir, LOG_INFO_FILE_NAME);
				_logWriter = new BufferedWriter(new FileWriter(logFile));
			}
			
			_logWriter.write(logMsg);
			_logWriter.newLine();
		} catch (IOException ioe) {
			// logging failures are ignored
		}
	}
	

	@Override
	public void cleanup() throws PackageException {
		// cleanup writer
		getWriter().cleanup();

		// create package info file
		try {
			// Stored before the signature is made, because BbPackageSig hashes .bb-package-info;
			// in the reverse order the signature would miss this file's final content.
			Bb6PackageInfo.store(_packInfo, _packageDir);
		} catch (IOException ioe) {
			String message = CxUtil.getBundle().getString("cxpackage.unable.create.package.file");
			throw new PackageException(message, ioe);
		}

		if (_logWriter != null) {
			try {
				_logWriter.flush();
				_logWriter.close();
			} catch (IOException ioe) {
				// assume we are ok with this
			}
		}

		// create package sig file
		try {
			BbPackageSig sig = BbPackageSig.create(_packageDir);
			BbPackageSig.store(sig, _packageDir);
			
		} catch (IOException ioe) {
			String message = CxUtil.getBundle().getString("cxpackage.unable.create.signature.file");
			throw new PackageException(message, ioe);
		}

	}

}
