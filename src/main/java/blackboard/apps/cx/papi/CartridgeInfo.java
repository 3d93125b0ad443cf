package blackboard.apps.cx.papi;

import blackboard.data.course.Cartridge;

/**
 * This interface provides information about the Cartridge in which the
 * associated PackageReader/Writer will be consuming/building.
 *
 */

public interface CartridgeInfo 
{
	/**
	 * This method returns an identifying String for the CartridgeInfo.
	 * 
	 * @return identifying String for the CartridgeInfo.
	 */
	public String getIdentifier();
	
	
	/**
	 * This method returns the vendor String for the Cartridge this PackageReader/Writer
	 * will be reading from/writing to.
	 * 
	 * @return vendor String for the Cartridge to/from which the associated PackageReader/Writer will be building/consuming
	 */
	public String getPublisher();
	
	/**
	 * 
	 * @return the Title of the Cartridge.
	 */
	public String getTitle();

	
	/**
	 * 
	 * @return  a URL to send the user dependent on where the Cartridge package is browsed from.
	 * The url returned from this method is appended to the location the package is browsed from
	 * to build the request_url_link for a resource.
	 * 
	 */
	public String getRequestUrl();
	
	
	/**
	 * 
	 * @return a serial number of the CartridgeInfo to export to a CX package. This value
	 * may be used to validate that the CartridgeInfo imported into the Learn SH matches that which
	 * was exported.
	 * 
	 */
	public String getSerialNo();
	
	/**
	 * 
	 * @return the secret for the cartridge.
	 */
	public String getSecret();
	
	/**
	 * return the license text for the cartridge.
	 */
	public String getLicenseText();
	
	/**
	 * 
	 * @return the Type for this Cartridge.
	 */
	public Cartridge.Type getType();
}
