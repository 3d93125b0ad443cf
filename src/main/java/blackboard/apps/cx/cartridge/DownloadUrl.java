package blackboard.apps.cx.cartridge;

import blackboard.apps.cx.util.CxUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.util.URLUTF8Encoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encapsulates the parameters used to create the cartridge download URL
 * on the validation server, with all the parameter names and values.
 */
public class DownloadUrl
{
  /**
   * Parameter names sent to the validation server. Renaming any of them changes the request the
   * server receives.
   */
  public static final String PROTOCOL = "http";
  public static final String FILE = "/cgi-bin/bbcart";
  public static final String OFFSET_KEY = "ofs";
  public static final String SESSION_ID_KEY = "sid";
  public static final String PIN_KEY = "pin";
  public static final String MD5_KEY = "md5hash";
  public static final String LOCAL_FILE_KEY = "localfile";
  public static final String MD5_ENCODING = "UTF-8";

  /**
   * Keeping the base URL lets setOffset rebuild _url with a new query.
   */
  private URL _rootUrl = null; // complete URL without parameters
  private URL _url = null; // complete URL with parameters

  private String _sessionId = null;
  private String _strMd5 = null;
  private String _query = null;
  private long _offset = 0;

  /**
   * Create a DownloadUrl object with the session id
   * 
   * @param downloadKey
   * @throws CartridgeDownloadException
   */
  public DownloadUrl(String downloadKey) throws CartridgeDownloadException
  {
    this(downloadKey, null);
  }


  /**
   * Create a DownloadUrl Object with the Session id and local file
   * 
   * @param downloadKey
   * @param localFile
   * @throws CartridgeDownloadException
   */ 
  public DownloadUrl(String downloadKey, File localFile) throws CartridgeDownloadException
  {
    // A null key throws. An empty key passes here but fails in parseQueryString.
    if (downloadKey != null)
    {
      _sessionId = downloadKey;
      // if no local file is given, then you are not looking for a local cart.
      if (localFile != null)
      {
        // The hash is only sent when a local file is given. A missing file gets its own message,
        // apart from other hashing failures.
        try
        {
          // determine if there is an existing cartridge and create the md5
          _strMd5 = calcMd5Hash(localFile);
        }
        catch (FileNotFoundException fnf)
        {
          String str = CxUtil.getBundle().getString("downloadurl.no.local.cart.found");
          throw new CartridgeDownloadException(str, fnf);
        }
        catch (Exception e)
        {
          final String str = CxUtil.getBundle().getString("downloadurl.unable.create.md5");
          throw new CartridgeDownloadException(str, e);
        }
      }

      // Set to the host before any URL is built, so the error message names the host that failed.
      String url = "";
      try
      {
        String host = lookupValidationServer();
        url = host;

        _rootUrl = new URL(PROTOCOL, host, FILE);

        // Must run before getQueryString, which only returns the cached _query.
        parseQueryString();
        final String strQuery = getQueryString();

        _url = new URL(PROTOCOL, url, FILE + "?" + strQuery);
      }
      catch (MalformedURLException m)
      {
        String str = CxUtil.getBundle().getString("downloadurl.invalid.validation.server", url);
        throw new CartridgeDownloadException(str, m);
      }
    }
    else
    {
      final String str = CxUtil.getBundle().getString("downloadurl.no.session.id");
      throw new CartridgeDownloadException(str);
    }
  }
  
  /**
   * The registry value "validation_server" overrides the default host.
   */
  public static String lookupValidationServer()
  {
    return SystemRegistryUtil.getString("validation_server", "cartridges.blackboard.com");
  }
  

  /**
   * Saves a new offset value to the URL.
   * 
   * @param val -
   *          offset value to save
   * @throws CartridgeDownloadException
   */
  public void setOffset(long val) throws CartridgeDownloadException
  {
    // Manage object's internal state
    _offset = val;
    parseQueryString();

    // Update the URL
    final String newUrl = _rootUrl.toExternalForm() + "?" + getQueryString();
    // If this fails, _offset and _query already hold the new values while _url keeps the old one.
    try
    {
      _url = new URL(newUrl);
    }
    catch (MalformedURLException m)
    {
      String str = CxUtil.getBundle().getString("downloadurl.invalid.url", newUrl);
      throw new CartridgeDownloadException(str, m);
    }

  }

  /**
   * The current offset of the bit stream.
   * 
   * @return offset.
   */
  public long getOffset()
  {
    return _offset;
  }

  /**
   * Return the url for the remote download Url.
   * 
   * @return URL.
   */
  public URL getUrl()
  {
    return _url;
  }

  /**
   * Gets the query string for this Url object.
   * 
   * @return String representing the query for this Url object.
   */
  public String getQueryString()
  {
    return _query;
  }

  /*
   * Create the Md5 hash based on the local file
   */
  private String calcMd5Hash(File localFile) throws FileNotFoundException, UnsupportedEncodingException, IOException,
        NoSuchAlgorithmException
  {
    // Reads the whole file through the digest stream in 8192-byte chunks, so the hash covers every
    // byte.
    FileInputStream fis = new FileInputStream(localFile);
    BufferedInputStream bis = new BufferedInputStream(fis);
    MessageDigest md = MessageDigest.getInstance("MD5");
    DigestInputStream dis = new DigestInputStream(bis, md);

    byte[] buffer = new byte[8192];

    while ((dis.read(buffer)) != -1)
    {
      // all work is done by dis.read
    }
    dis.close();

    String hash = new String(md.digest(), MD5_ENCODING);
    return hash;
  }

  /*
   * Create the query string to tag to the end of the download Url
   */
  private void parseQueryString() throws CartridgeDownloadException
  {
    // Parameter order is fixed: sid, then md5hash if present, then ofs if positive. Keys and
    // values are URL-encoded except the offset, which is plain digits. A null or empty session id
    // throws and leaves _query unchanged.
    StringBuilder strBuf = new StringBuilder();

    // add the session id (sid)
    if (_sessionId != null && _sessionId.length() > 0)
    {
      // encode the key and _sessionId
      strBuf.append(URLUTF8Encoder.encode(SESSION_ID_KEY) + "=");
      strBuf.append(URLUTF8Encoder.encode(_sessionId));

      // add the md5Hash if we have one.
      if (_strMd5 != null && _strMd5.length() > 0)
      {
        strBuf.append("&" + URLUTF8Encoder.encode(MD5_KEY) + "=");
        strBuf.append(URLUTF8Encoder.encode(_strMd5));
      }

      // add the offset
      if (_offset > 0)
      {
        strBuf.append("&" + URLUTF8Encoder.encode(OFFSET_KEY) + "=");
        strBuf.append(String.valueOf(_offset));
      }

      _query = strBuf.toString();
    }
    else
    {

      String str = CxUtil.getBundle().getString("downloadurl.no.session.id");
      throw new CartridgeDownloadException(str);
    }
  }
}
