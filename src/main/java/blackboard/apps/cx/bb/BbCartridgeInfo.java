/*
 * Collects cartridge metadata as string pairs in one Properties map. The map is filled either from
 * an HTTP response's status and X-* headers or from a Cartridge record. It can be written to and
 * read back from a hidden file in a package directory, so data stored by one step can be loaded by
 * a later one. The CartridgeInfo getters only look up keys in that map, so any key a factory did
 * not set reads as null.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.papi.CartridgeInfo;
import blackboard.data.course.Cartridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Properties;

public final class BbCartridgeInfo implements CartridgeInfo {
	/**
	 * Single backing store; the factories fill it through getProperties(), which returns this same
	 * instance.
	 */
	private Properties _prop = null;

	
	/**
	 * Set only by the HTTP factory; the code is stored as a decimal string, e.g. 200 becomes
	 * "200".
	 */
	public static final String HTTP_RESPONSE_CODE = "http.response.code";
	public static final String HTTP_RESPONSE_MSG = "http.response.msg";
	
	/**
	 * Copied from the matching HDR_ headers below; the id, publisher and title keys are also set
	 * from a Cartridge.
	 */
	public static final String CX_CARTRIDGE_OFFSET = "cx.cartridge.offset";
	public static final String CX_CARTRIDGE_ID = "cx.cartridge.id";
	public static final String CX_CARTRIDGE_SESSION = "cx.cartridge.session";
	public static final String CX_CARTRIDGE_PUBLISHER_NAME = "cx.cartridge.publisher.name";
	public static final String CX_CARTRIDGE_SUPPORT_INSTRUCTION = "cx.cartridge.support.instruction";
	public static final String CX_CARTRIDGE_TITLE = "cx.cartridge.title";

	/**
	 * Set only from a Cartridge, so these read as null on an info built from an HTTP response.
	 */
	public static final String CX_CARTRIDGE_REQUEST_URL = "cx.cartridge.request.url";
	public static final String CX_CARTRIDGE_SECRET = "cx.cartridge.secret";
	public static final String CX_CARTRIDGE_SERIAL_NUMBER = "cx.cartridge.serial.number";
	public static final String CX_CARTRIDGE_LICENSE_TEXT = "cx.cartridge.license.text";
	public static final String CX_CARTRIDGE_TYPE = "cx.cartridge.type";

	
	/**
	 * Header names read by create(HttpURLConnection), each paired with one CX_ key above.
	 */
	private static final String HDR_CARTRIDGE_OFFSET = "X-Offset";
	private static final String HDR_CARTRIDGE_ID = "X-Cartridge-id";
	private static final String HDR_CARTRIDGE_SESSION = "X-Session";
	private static final String HDR_CARTRIDGE_PUBLISHER_NAME = "X-Publisher-name";
	private static final String HDR_CARTRIDGE_SUPPORT_INSTRUCTION = "X-Support-instruction";
	private static final String HDR_CARTRIDGE_TITLE = "X-Cartridge-title";

	/**
	 * Shared by load and store, so each store replaces what an earlier store wrote in that
	 * directory.
	 */
	private static final String CARTRIDGE_INFO_FILE_NAME = ".bb-cartridge-info";
	private static final String FILE_HEADER = "BbCartridgeInfo Property File";
	
		
	private BbCartridgeInfo () {
		_prop = new Properties();
	}

	
	/** factory method to create a cartridge info object from an http url connection.
	 * basically this can be called after an http request to the cartridge and extract
	 * the information from the headers and http response.
	 * 
	 * @param uc
	 * @return
	 */
	public static final BbCartridgeInfo create(HttpURLConnection uc) {
		String value = null;
		BbCartridgeInfo info = new BbCartridgeInfo();
		Properties prop = info.getProperties();
		
		// An IOException from the status line is swallowed, leaving both HTTP keys unset while the
		// header lookups below still run.
		try {
			prop.setProperty(HTTP_RESPONSE_CODE, String.valueOf(uc.getResponseCode()));
			// A null message leaves the key absent, since Properties rejects null values.
			if ((value=uc.getResponseMessage()) != null)
				prop.setProperty(HTTP_RESPONSE_MSG, value);
		} catch (IOException io) {
			// Not much can be done about this?
		}
		
		// set cartridge headers (if present)
		if ((value=uc.getHeaderField(HDR_CARTRIDGE_OFFSET)) != null)
			prop.setProperty(CX_CARTRIDGE_OFFSET, value);

		if ((value=uc.getHeaderField(HDR_CARTRIDGE_ID)) != null)
			prop.setProperty(CX_CARTRIDGE_ID, value);

		if ((value=uc.getHeaderField(HDR_CARTRIDGE_SESSION)) != null)
			prop.setProperty(CX_CARTRIDGE_SESSION, value);

		if ((value=uc.getHeaderField(HDR_CARTRIDGE_PUBLISHER_NAME)) != null)
			prop.setProperty(CX_CARTRIDGE_PUBLISHER_NAME, value);

		if ((value=uc.getHeaderField(HDR_CARTRIDGE_SUPPORT_INSTRUCTION)) != null)
			prop.setProperty(CX_CARTRIDGE_SUPPORT_INSTRUCTION, value);

		if ((value=uc.getHeaderField(HDR_CARTRIDGE_TITLE)) != null)
			prop.setProperty(CX_CARTRIDGE_TITLE, value);
	
		
		return info;
	}
	
	/**
	 * Each getter used here must return non-null, because Properties.setProperty throws
	 * NullPointerException on a null value.
	 */
	public static final BbCartridgeInfo create(Cartridge cart) {
		BbCartridgeInfo info = new BbCartridgeInfo();
		Properties prop = info.getProperties();
		
		prop.setProperty(CX_CARTRIDGE_ID, cart.getIdentifier());
		prop.setProperty(CX_CARTRIDGE_PUBLISHER_NAME, cart.getPublisherName());
		prop.setProperty(CX_CARTRIDGE_TITLE, cart.getTitle());
		prop.setProperty(CX_CARTRIDGE_REQUEST_URL, cart.getRequestUrl());
		prop.setProperty(CX_CARTRIDGE_SECRET, cart.getSecret());
		prop.setProperty(CX_CARTRIDGE_SERIAL_NUMBER, cart.getSerialNo());
		prop.setProperty(CX_CARTRIDGE_LICENSE_TEXT, cart.getLicenseText());
		// Saved in external string form; getType() parses it back with fromExternalString.
		prop.setProperty(CX_CARTRIDGE_TYPE, cart.getType().toExternalString());
	
		return info;
	}
	
	
	/** Factory method to load BbCartridgeInfo object from a file.
	 * 
	 * @param packageDir
	 * @return
	 * @throws IOException
	 */
	public final static BbCartridgeInfo load(File packageDir) throws IOException {
		File file = null;

		file = new File(packageDir, CARTRIDGE_INFO_FILE_NAME);
		// A missing file yields null rather than an empty info, so callers must check for null.
		if (file.exists()) {
			BbCartridgeInfo info = new BbCartridgeInfo();
			Properties prop = info.getProperties();
			FileInputStream fis = null;
			
			// The finally block closes the stream even when Properties.load fails, and the read
			// error propagates as IOException.
			try {
				fis = new FileInputStream(file);
				prop.load(fis);
			} finally {
				if (fis != null)
					fis.close();
			}
			
			return info;
		} else
			return null;
	}


	/** Factory method to store a BbCartridgeInfo object in a file
	 * 
	 * @param cartInfo
	 * @param packageDir
	 * @throws IOException 
	 */
	public final static void store(BbCartridgeInfo cartInfo, File packageDir) throws IOException {
		FileOutputStream fos = null;
		
		try {
			// FileOutputStream truncates an existing file, so the file holds only cartInfo's
			// current map.
			File file = new File(packageDir, CARTRIDGE_INFO_FILE_NAME);
			fos = new FileOutputStream(file);
			cartInfo.getProperties().store(fos, FILE_HEADER);
		} finally {
			if (fos != null)
				fos.close();
		}
	}
	
	/** return the value of the given cartridge info key 
	 * 
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		return _prop.getProperty(key);
	}
	
	
	/** returns the properties associated with this object
	 * 
	 * @return
	 */
	public Properties getProperties() {
		// Returns the live map, so changes made through it are seen by every getter and by store.
		return _prop;
	}
	
	
	/** returns full cartridge info
	 * 
	 */
	public String toString() {
		return _prop.toString();
	}
	
        
    @Override
    /** provides the identifier of this package */
    public String getIdentifier() {
            return getProperty(CX_CARTRIDGE_ID);
    }                
    
    @Override
    public String getPublisher() {
    	return getProperty(CX_CARTRIDGE_PUBLISHER_NAME);
    }
    
    @Override
    public String getTitle() {
    	return getProperty(CX_CARTRIDGE_TITLE);
    }
    
    @Override
    public String getLicenseText() {
    	return getProperty(CX_CARTRIDGE_LICENSE_TEXT);
    }
    
    @Override
    public String getRequestUrl() {
    	return getProperty(CX_CARTRIDGE_REQUEST_URL);
    }
    
    @Override
    public String getSecret() {
    	return getProperty(CX_CARTRIDGE_SECRET);
    }
    
    @Override
    public String getSerialNo() {
    	return getProperty(CX_CARTRIDGE_SERIAL_NUMBER);
    }
    
    @Override
    public Cartridge.Type getType() {
    	Cartridge.Type ret;
    	// Falls back to DEFAULT when fromExternalString throws; the stored value may be null for
    	// an info built from HTTP headers.
    	try {
    		ret = Cartridge.Type.fromExternalString(getProperty(CX_CARTRIDGE_TYPE));
    	} catch (Exception e) { 
    		ret = Cartridge.Type.DEFAULT;
    	}
    	return ret;
   }
}
