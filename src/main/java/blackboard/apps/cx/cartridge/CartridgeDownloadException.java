package blackboard.apps.cx.cartridge;

import blackboard.base.NestedException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.net.HttpURLConnection;

/**
 * Thrown to indicate problems with generating package to download to
 * local systems.  Encapsulates other exceptions that might be
 * thrown as nested exceptions.
 */
public class CartridgeDownloadException extends NestedException
{
	private static final long serialVersionUID = 2014161113971273131L;

  /**
   * {@inheritDoc}
   */
  public CartridgeDownloadException(String msg)
  {
    super(msg);
  }

  /**
   * {@inheritDoc}
   */
  public CartridgeDownloadException(final String msg, final Exception nestedException)
  {
    super(msg, nestedException);
  }

  /**
   * {@inheritDoc}
   */
  public CartridgeDownloadException(final Exception nestedException)
  {
    super(nestedException);
  }

  /**
   * This method returns an error message indicating that something is 
   * currently wrong with the server.
   */
  public String getErrorMessage()
  {
    // With no status of its own, 500 is passed, so the text reads as a server-side failure.
    return getErrorMessage(HttpURLConnection.HTTP_INTERNAL_ERROR);
  }

  /**
   * This method returns the general server error message for the given status.
   * 
   * @param httpStatus
   * @return the error message
   */
  protected String getErrorMessage(int httpStatus)
  {
    // One "cart.error.500" entry serves every status and only the number in it changes. For
    // example, 503 yields the same text showing "503".
    final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("course");
    return bundle.getString("cart.error.500", Integer.toString(httpStatus));
  }
}
