package blackboard.apps.cx.cartridge;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.net.HttpURLConnection;

/** 
 * Thrown to indicate problems with generating package to download to
 * local systems. This is usually thrown due to a network error while
 * attempting to get detailed information from the validation server,
 * or if some validation check fails.
 */
public class CartridgeDownloadDetailedException extends CartridgeDownloadException
{

  private static final long serialVersionUID = -1068927225567045483L;
  
  /**
   * Only statuses 400 through 499 select the detailed message. Any other value, including 2xx, 3xx
   * and 5xx, falls back to the general server error text.
   */
  private final int _httpStatus;
  private final String _publisherName;
  private final String _supportInstruction;
  private final String _pin;

  /**
   * Accepts an HTTP status code, a publisher's name, the publisher's support
   * instructions and a user entered PIN. These are used to construct an error
   * message; the HTTP status code selects a detailed error message for cases
   * where a 4xx (client error) occurs on the server.
   * 
   * @param msg
   * @param httpStatus
   * @param publisherName
   * @param supportInstructions
   * @param pin
   */
  public CartridgeDownloadDetailedException(String msg, int httpStatus, String publisherName, String supportInstructions, String pin)
  {
    super(msg);
    _httpStatus = httpStatus;
    _publisherName = publisherName;
    _supportInstruction = supportInstructions;
    _pin = pin;
  }
  
  /**
   * This method will provide an appropriate error message. For a 4xx HTTP status
   * code a detailed error message including the PIN, the support instructions and
   * the publisher's name is returned; otherwise a general error for problems related
   * with the validation server is provided.
   * {@inheritDoc}
   */
  @Override
  public String getErrorMessage()
  {
    // Check if 400 <= status < 500
    if(HttpURLConnection.HTTP_BAD_REQUEST <= _httpStatus && _httpStatus < HttpURLConnection.HTTP_INTERNAL_ERROR)
    {
      // The "cart.error.400" entry is filled in this order: PIN, support instructions, publisher
      // name. Reordering the array changes which value lands in which placeholder.
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("course");
      // Fill in user's PIN
      return bundle.getString("cart.error.400", new String[]
      {
          _pin, _supportInstruction, _publisherName
      });
    }
    // Non-4xx statuses reuse the parent's general message, with the status number filled in.
    return getErrorMessage(_httpStatus);
  }

}
