package blackboard.apps.cx.cartridge;

import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.util.URLUTF8Encoder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class allows the PIN to be validated in a way that is specific
 * to a given cartridge. If the publisher has PIN validation issues,
 * the end-user may receive more helpful messages that include the publisher's
 * name and support instructions.
 */
public class CartridgePinValidator extends PinValidator
{
  private final Cartridge _cartridge;

  /**
   * @param cartridge to use for validation
   */
  public CartridgePinValidator(Cartridge cartridge)
  {
    _cartridge = cartridge;
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.cartridge.PinValidator#validate(blackboard.data.course.Course, blackboard.data.user.User, java.lang.String)
   */
  @Override
  public PinValidationResult validate(Course course, User user, String pin) throws MalformedURLException, IOException
  {
    final URL url = getValidationUrl(pin);
    HttpURLConnection uc = CartridgeDownloader.getUrlConnection(url);
    // Only 200 counts as valid. Every other code gives an invalid result carrying the server's
    // code, message and headers.
    if(HttpURLConnection.HTTP_OK == uc.getResponseCode())
    {
      return PinValidationResult.VALID;
    }
    else
    {
      // getHeaderField returns null for an absent header, so publisher name and support
      // instructions may be null.
      return new CartridgePinValidationResult(uc.getResponseCode(), uc.getResponseMessage(), 
          uc.getHeaderField("X-Publisher-name"), uc.getHeaderField("X-Support-instruction"));
    }
  }
  
  private URL getValidationUrl(String pin) throws MalformedURLException
  {
    final StringBuilder urlStr = new StringBuilder();
    urlStr.append("http://");
    urlStr.append(DownloadUrl.lookupValidationServer());
    urlStr.append("/cgi-bin/bbenroll");
    // The PIN is URL-encoded so characters such as & or = cannot split the query. A null PIN skips
    // encoding.
    urlStr.append("?pin=").append(null == pin ? pin : URLUTF8Encoder.encode(pin));
    urlStr.append("&cid=").append(_cartridge.getIdentifier());
    return new URL(urlStr.toString());
  }

}
