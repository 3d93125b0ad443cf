/*
 * Downloads a content cartridge archive named by a download key from a validation server, unpacks
 * it into a target directory, and records each stage in a DownloadStatus. The static download
 * methods build an instance, whose constructor places the archive under the file system's recycle
 * directory and refuses keys whose status is not Pending or FailedDoNotRetry. They then call
 * downloadCartridge, which runs initRequest, processResponse and unpackCartridge in that order.
 * While processResponse appends to the archive, a DownloadTimer on a separate thread watches how
 * fast the file grows and clears the shared ActiveConnection flag when too few bytes arrive.
 * Stalls and I/O errors lead to recursive retries that resume from the file's current length until
 * confirmRetry refuses. Static helpers also obtain a session id for a user's code (getSid) and
 * post a best-effort status report (report).
 */
package blackboard.apps.cx.cartridge;

import blackboard.apps.cx.bb.BbCartridgeInfo;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.cartridge.CartridgeDownload;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipFile;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Each instance serves one download key and is used once. The retry counter, start time, not-found
 * flag and last response code are instance state carried across the recursive retry calls.
 */
public class CartridgeDownloader {

  /**
   * Multipart boundary that report places between the sid, status and log form parts and repeats
   * in the Content-type header; as MIME requires, it must not occur inside any part's text.
   */
  private static final String BOUNDARY         = "=[BbRocks_fa58cc701ac51d415e9200600832de87]=--";
  private static final String HTML_BR          = "";
  /**
   * Filled once by the static initializer and sent by getUrlConnection and report; report leaves
   * the header out while this is null.
   */
  private static       String USER_AGENT       = null;
  /**
   * Response header names read by getSid: the publisher name and support instruction go into the
   * error raised on a non-200 answer, and X-Session carries the session id on success.
   */
  private static       String PUBLISHER_NAME   = "X-Publisher-name";
  private static       String SUPPORT_INSTRUCTION = "X-Support-instruction";
  private static       String X_SESSION        = "X-Session";
  /**
   * Scheme names stripped from the front of the outbound proxy setting in getSid; HTTP is also the
   * scheme of the bbcart URL.
   */
  private static       String HTTP             = "http";
  private static       String HTTPS            = "https";

  /**
   * Taken only after every constructor check passes; confirmRetry compares it with the current
   * time.
   */
  private final long                    _startTime                       ;
  /**
   * Count of retries already made. Both initRequest and processResponse increment it before
   * recursing, and confirmRetry stops once it reaches _maxRetries.
   */
  private       int                     _retries                         ;

  private static final long TIME_DELTA  =   2; // 2 minutes
  /**
   * Multiplied by 1000 in DownloadTimer.run, so 20 means at least 20000 bytes must arrive in each
   * timer interval.
   */
  private static final long FILE_SIZE_DELTA =  20; // 20 KB
  private static final long TOTAL_TIME  = 86400; // 24 * 60 * 60
  /**
   * Upper bound on _retries checked in confirmRetry.
   */
  private static final int  MAX_RETRIES =    10;

  /**
   * Converts the minute-based _timeDelta into milliseconds for the read timeout and the timer
   * period; the default of 2 minutes gives 120000 ms.
   */
  private static final int  MINUTES_TO_MILLIS    = 60 * 1000; // 1 minute -> 60 * 1000 milliseconds

  /**
   * A new timer is created for each processResponse call. It is cancelled and nulled before any
   * recursive retry and again in the finally block, so each attempt has its own timer thread.
   */
  private Timer                         _timer                           ;
  /**
   * Flag shared between the download loop and the DownloadTimer thread: the timer clears it, and
   * the loop stops reading once it sees false.
   */
  private final ActiveConnection        _isActiveConnection              ;
  /**
   * These limits are static, so values set by setTimeoutConditions also apply to later downloads
   * made by this class.
   */
  private static long                   _timeDelta       = TIME_DELTA    ;
  private static long                   _fileSizeDelta   = FILE_SIZE_DELTA;
  private static long                   _totalTime       = TOTAL_TIME    ;
  private static int                    _maxRetries      = MAX_RETRIES   ;

  /**
   * Set after the first FileNotFoundException from the response. It switches initRequest to a HEAD
   * request and stops further retries there.
   */
  private boolean   _isFileNotFound   = false;
  /**
   * Response code and message of the latest attempt. A nested call updates them, and the not-found
   * path reports whatever they hold afterwards.
   */
  private int       _respCode         = -1  ;
  private String    _respMsg          = null;

  /**
   * The download key; it names the temporary archive <key>.zip and keys both the DownloadUrl and
   * the DownloadStatus.
   */
  private final String                   _sid               ;
  private final File                     _cartridgeDir      ;
  /**
   * Temporary archive that is appended to across attempts; its length is the resume offset, and it
   * is deleted after a successful unzip.
   */
  private       File                     _cartridgeFile     ;
  private final DownloadUrl              _downloadUrl       ;
  private final DownloadStatus           _status            ;
  private final LogService               _logService        ;
  private       BbResourceBundle          _bundle            = null;


  static {
    // A PersistenceException from any of the four registry lookups falls back to the bare product
    // string, so USER_AGENT is still set.
    try
    {
      // build the User-Agent from the system registry version entries
      SystemRegistryEntryDbLoader regLoader = SystemRegistryEntryDbLoader.Default.getInstance();

      SystemRegistryEntry vEntry = regLoader.loadByKey("library_version");
      String library_version = vEntry.getValue();
      SystemRegistryEntry lEntry = regLoader.loadByKey("license_type");
      String license_type = lEntry.getValue();
      SystemRegistryEntry rEntry = regLoader.loadByKey("release_number");
      String release_number = rEntry.getValue();
      SystemRegistryEntry dEntry = regLoader.loadByKey("db_schema_version");
      String db_schema_version =dEntry.getValue();
      StringBuilder ua = new StringBuilder();

      ua.append("Blackboard Cartridge System: ContentExchange");
      ua.append(" library_version: " + library_version);
      ua.append("; license_type: " + license_type);
      ua.append("; release_number: " + release_number);
      ua.append("; db_schema_version: " + db_schema_version);
      USER_AGENT = ua.toString();
    }
    catch (PersistenceException pe ) {
      USER_AGENT = "Blackboard Cartridge System: ContentExchange";
    }
  }

  /**
   * Validates the key and the existing status before any network use. Every rejection throws
   * CartridgeDownloadException with a localized message, so the static download methods never
   * reach downloadCartridge in that case.
   */
  private CartridgeDownloader( String downloadKey, File cartridgeDir, File localReferenceFile )
      throws CartridgeDownloadException {
    _sid = downloadKey;
    _cartridgeDir = cartridgeDir;
    _isActiveConnection = new ActiveConnection(true);
    _logService = LogServiceFactory.getInstance();
    // Get bundle for message localizaton...
    _bundle = CxUtil.getBundle();
    try {
      FileSystemService service  = FileSystemServiceFactory.getInstance();
      File tmpDir = new File( service.getRecycleDirectory(), "cartridges" );
      if (!tmpDir.exists() ) tmpDir.mkdirs();
      _cartridgeFile = new File( tmpDir, _sid + ".zip" );
      // The canonical-path check rejects a key that would put the archive outside the cartridges
      // directory, such as one containing ../ segments. If getCanonicalPath itself throws
      // IOException, the same not-valid message is used.
      if ( !isInsideDirectory( tmpDir, _cartridgeFile ) ) {
        Object keyArgs[] = new Object[] {downloadKey};
        throw new CartridgeDownloadException( _bundle.getString( "cartridgedownloader.downloadkey.notvalid", keyArgs ) );
      }
    }
    catch ( FileSystemException fse ) {
	// throw exception with a message that can be shown to the user
	String str = _bundle.getString("cartridgedownloader.file.service.not.found");
	// The file service failure is kept as the cause, while the user sees only the bundle text.
	throw new CartridgeDownloadException( "" + str, fse );
    }
    catch ( IOException io ) {
      Object keyArgs[] = new Object[] {downloadKey};
      throw new CartridgeDownloadException( _bundle.getString( "cartridgedownloader.downloadkey.notvalid", keyArgs ), io );
    }
    _downloadUrl   = new DownloadUrl( downloadKey, localReferenceFile );
    _status = new DownloadStatus(downloadKey);

    // a download may only begin when the status is Pending or
    // FailedDoNotRetry; any other state is rejected.

    CartridgeDownload.DownloadStatus statCode = _status.getCode();
    if ( statCode == CartridgeDownload.DownloadStatus.Pending ||
	 statCode == CartridgeDownload.DownloadStatus.FailedDoNotRetry ) {
      // OK these are the correct states of the statCode and a download can begin
    }
    else {
      // Illegal state of the statCode -- generate an informative
      // error on why the user is not allowed ahead.
      Object args1[] = new Object[] {downloadKey};
      StringBuilder msg = new StringBuilder();
      msg.append(_bundle.getString( "cartridgedownloader.downloadkey.notvalid", args1 ));
      // The message is the not-valid text followed by a reason; a status outside the listed cases
      // gets only the not-valid text.
      if ( statCode == CartridgeDownload.DownloadStatus.InProgress ||
	   statCode == CartridgeDownload.DownloadStatus.FailedRetry    ||
	   statCode == CartridgeDownload.DownloadStatus.ProcessingCartridge) {
	msg.append( _bundle.getString( "cartridgedownloader.simultaneous.notpermitted") );
      }
      else if ( statCode == CartridgeDownload.DownloadStatus.Complete ) {
	msg.append( _bundle.getString( "cartridgedownloader.already.downloaded") );
      }
      else if ( statCode == CartridgeDownload.DownloadStatus.FailedFatal ) {
	msg.append( _bundle.getString( "cartridgedownloader.earlierdownload.failed") );
      }
      throw new CartridgeDownloadException(msg.toString());
    }
    _startTime = System.currentTimeMillis();
    _retries = 0;
  }

  /**
   * Same as the three-argument form, with no local reference file.
   */
  public static DownloadStatus download( String downloadKey, File cartridgeDir )
      throws CartridgeDownloadException {
    return download( downloadKey, cartridgeDir, null );
  }
  public static DownloadStatus download( String downloadKey, File cartridgeDir, File localReferenceFile )
      throws CartridgeDownloadException {
    CartridgeDownloader arch = new CartridgeDownloader( downloadKey, cartridgeDir, localReferenceFile );
    return arch.downloadCartridge();
  }

  /**
   * Applies custom limits before downloading. timeDelta is in minutes and fileSizeDelta is
   * multiplied by 1000 by the timer, so arguments (1, total, 50, retries) demand 50000 bytes per
   * minute.
   */
  public static DownloadStatus download( String downloadKey, File cartridgeDir, File localReferenceFile,
		  long timeDelta, long totalTime, long fileSizeDelta, int maxRetries )
      throws CartridgeDownloadException {
    CartridgeDownloader arch = new CartridgeDownloader( downloadKey, cartridgeDir, localReferenceFile );
    arch.setTimeoutConditions( timeDelta, totalTime, fileSizeDelta, maxRetries );
    return arch.downloadCartridge();
  }

  /**
   * Posts sid, status and log as a multipart/form-data body to /cgi-bin/bbok on the validation
   * server, at port 80, over a raw socket with a hand-written HTTP request. The response is never
   * read, and any IOException, including a failed connect, is swallowed, so reporting never
   * interrupts the caller.
   */
  public static void report( String strSid, int nStatus, String strLog ) {
    LogService logService = LogServiceFactory.getInstance();
    logService.logDebug( "report back to validation server..." );

    OutputStream ostream = null;

    try
    {
      String hostName    = DownloadUrl.lookupValidationServer();
      InetAddress address   = InetAddress.getByName( hostName );
      int         port      = 80;
      Socket      connection = new Socket( address, port );
      ostream = connection.getOutputStream();

      StringBuilder body = new StringBuilder();
      body.append( "--" + BOUNDARY
            + "\r\nContent-Disposition: form-data; name=\"sid\""
            + "\r\n\r\n" + strSid + HTML_BR + "\r\n" );

      body.append( "--" + BOUNDARY
            + "\r\nContent-Disposition: form-data; name=\"status\""
            + "\r\n\r\n" + String.valueOf( nStatus ) + HTML_BR + "\r\n" );

      body.append( "--" + BOUNDARY
            + "\r\nContent-Disposition: form-data; name=\"log\""
            + "\r\nContent-type: text/plain; charset=utf-8"
            + "\r\nContent-transfer-encoding: 8bit\r\n\r\n"
            + strLog + HTML_BR + "\r\n" );

      // The final boundary line is part of the body, so it is counted in Content-length.
      body.append( "--" + BOUNDARY + "\r\n" );

      // Content-length counts UTF-8 bytes, not chars: a log containing é adds 2 to the length for
      // that single character.
      int len = getUTF8( body.toString() ).length;
      // Headers and body are joined with CRLF, and the blank line after Content-length separates
      // them. User-Agent is added only when the static initializer produced one.
      String xmit = new StringBuilder().append( "POST /cgi-bin/bbok HTTP/1.1\r\nHost: " ).append( hostName ).append( "\r\n" ).append( "MIME-Version: 1.0\r\n" ).append( USER_AGENT == null ? "" : ( "User-Agent: " + USER_AGENT + "\r\n" ) ).append( "Content-type: multipart/form-data; boundary=\"" ).append( BOUNDARY ).append( "\"; charset=utf-8\r\n" ).append( "Content-length: " ).append( len ).append( "\r\n" ).append( "\r\n" ).append( body ).toString();
      ostream.write( getUTF8( xmit ) );
      ostream.flush();
    }
    catch ( IOException io )
    {
      // reporting is best effort; failures are ignored
    }
    finally
    {
      // Closing a socket's output stream also closes the socket itself.
      close(ostream);
    }

    logService.logDebug( "|| END ||" );
  }

  /**
   * Requests a session id without marking any cartridge as already in use.
   */
  public static String getSid( String pin )
      throws CartridgeDownloadException {
    return getSid( pin, null );
  }

  /**
   * Sends request to the validation server to validate the authentication code
   * entered by user from web page and get a session ID.
   * @param pin the authentication code entered by the user
   * @param currentCartridgeId id of the cartridge already in use, may be null
   * @return the session ID returned by the server
   * @throws CartridgeDownloadException if the code is invalid or the request fails
   */
  public static String getSid( String pin, Id currentCartridgeId )
      throws CartridgeDownloadException {
    try
    {
      // A null pin fails here with a NullPointerException from trim. A blank pin, or one made only
      // of digits, whitespace and hyphens, raises CartridgeDownloadException before any request is
      // sent.
      pin = cleanupAndValidatePin(pin);
      List<NameValuePair> form_data = new ArrayList<NameValuePair>();
      form_data.add( new NameValuePair( "pin", pin ) );
      // The ind=Y parameter is sent only for a set cartridge id; an unset Id is treated like null.
      if ( null != currentCartridgeId && currentCartridgeId.isSet() )
        form_data.add( new NameValuePair( "ind", "Y" ) );

      // The pin travels in the query string of a GET to /cgi-bin/bbcart, and the finally block
      // releases the connection on every exit path.
      GetMethod get = new GetMethod( getCartridgeUrl().toExternalForm() );
      try
      {
        get.setQueryString( form_data.toArray( new NameValuePair[ form_data.size() ] ) );
        HttpClient httpClient = new HttpClient();
        String proxyServer =
              ConfigurationServiceFactory.getInstance().getBbProperty(
            "bbconfig.webserver.outboundproxy.url" ).trim();

        if( StringUtil.notEmpty(proxyServer) && proxyServer.length() > 0)
        {
          String port = Integer.valueOf(-1).toString();
          int index   = proxyServer.indexOf(":");

          if( index != -1)
          {
            String protocol = proxyServer.substring(0, index);
            if(protocol.equalsIgnoreCase(HTTP) || protocol.equalsIgnoreCase(HTTPS) )
            {
              proxyServer = proxyServer.substring(index + 3);
            }
          }

          String server = proxyServer;
          index         = proxyServer.lastIndexOf(":");


          // Text after the last colon is the port, e.g. proxyhost:3128 gives server proxyhost and
          // port 3128. Without a colon, the port text stays -1 and intPort becomes -1.
          if( index != -1)
          {
            port   = proxyServer.substring(index + 1);
            server = proxyServer.substring(0, index);
          }
          int intPort = -1;
          try {
            intPort = Integer.parseInt(port);
          } catch (NumberFormatException e) {
            String str = CxUtil.getBundle().getString( "cartridgedownloader.proxy.error" );
            // An unparsable port is reported as a detailed exception with status 404 and empty
            // publisher fields.
            throw new CartridgeDownloadDetailedException( str, 404, "", "", pin);
          }
          ProxyHost p = new ProxyHost( server , intPort );
          httpClient.getHostConfiguration().setProxyHost(p);
        }

        int status = httpClient.executeMethod( get );
        // Any status other than 200 becomes a detailed exception carrying the code and the
        // X-Publisher-name and X-Support-instruction values; each value is empty when its header
        // is absent.
        if ( status != 200 )
        {
          String str = CxUtil.getBundle().getString("cartridgedownloader.sid.error");
          String publisherName = "";
          if (get.getResponseHeader(PUBLISHER_NAME) != null)
          {
            publisherName = get.getResponseHeader(PUBLISHER_NAME).getValue();
          }
          String supportInstruction = "";
          if (get.getResponseHeader(SUPPORT_INSTRUCTION) != null)
          {
            supportInstruction = get.getResponseHeader(SUPPORT_INSTRUCTION).getValue();
          }
          CartridgeDownloadDetailedException cde = new CartridgeDownloadDetailedException( str, status, publisherName, supportInstruction, pin);
          throw cde;
        }


        // the session id is returned in the X-Session response header
        return get.getResponseHeader( X_SESSION ).getValue();
      }
      finally
      {
        get.releaseConnection();
      }
    }
    catch ( IOException io )
    {
      // Transport failures from executeMethod get the same sid error text as a non-200 answer,
      // with the IOException as cause.
      String str = CxUtil.getBundle().getString("cartridgedownloader.sid.error");
      throw new CartridgeDownloadException( str, io );
    }
  }

  /**
   * Trims the pin and rejects it when it is empty or consists only of digits, whitespace and
   * hyphens. For example, 1234-5678 fails with the format message, while a pin containing a letter
   * passes. The value returned is the trimmed pin.
   */
  private static String cleanupAndValidatePin( String pin) throws CartridgeDownloadException
  {
    pin = pin.trim();
    if (StringUtil.isEmpty(pin) )
    {
      String str = LocalizationUtil.getBundleString( "course", "cart.error.none" );
      throw new CartridgeDownloadException(str);
    }


    if (pin.matches( "^[\\d\\s\\-]+$" ) )
    {
      String str = LocalizationUtil.getBundleString( "course", "cart.error.fmt" );
      throw new CartridgeDownloadException(str);
    }
    return pin;
  }

  /**
   * Builds an http URL for the validation server's /cgi-bin/bbcart on the default port; a
   * malformed host becomes a CartridgeDownloadException.
   */
  private static URL getCartridgeUrl()
      throws CartridgeDownloadException {
    String host = DownloadUrl.lookupValidationServer();

    try{
      return new URL( HTTP, host, "/cgi-bin/bbcart"  );
    } catch( MalformedURLException e) {
      String str = CxUtil.getBundle().getString( "cartridgedownloader.invalid.validation.server" );
      throw new CartridgeDownloadException( str, e );
    }
  }

  /**
   * Opens the connection without connecting and tags it with USER_AGENT; the cast throws
   * ClassCastException for a URL that does not yield an HttpURLConnection.
   */
  public static HttpURLConnection getUrlConnection(URL url) throws java.io.IOException
  {
    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
    uc.setRequestProperty( "User-Agent", USER_AGENT );
  return uc;
  }

  /**
   * Called only from the seven-argument download, before downloadCartridge, so that download's
   * timer and retry checks use these values.
   */
  private void setTimeoutConditions( long timeDelta, long totalTime, long fileSizeDelta, int maxRetries ) {
    _timeDelta     = timeDelta;
    _totalTime     = totalTime;
    _fileSizeDelta = fileSizeDelta;
    _maxRetries    = maxRetries;
  }

  /**
   * Downloads the cartridge, unpacks it and returns the resulting status.
   */
  private DownloadStatus downloadCartridge()
      throws CartridgeDownloadException
  {
    _logService.logDebug( "beginning download..." );

    // A Complete status skips all the work and returns the status unchanged.
    if ( _status.getCode() != CartridgeDownload.DownloadStatus.Complete ) {
      try {

        // initialize the request with some minimal checking
        HttpURLConnection uc = initRequest();
        // retrieve the download and establish status
        processResponse( uc );
        // download is complete and status is successful
        unpackCartridge();
      }
      catch ( CartridgeDownloadException cde )
      {
        // Any failure in the three steps marks the status FailedDoNotRetry, which the constructor
        // accepts, so the same key can be downloaded again later. A failed status write only adds
        // a warning.
        try {
          _status.setCode( CartridgeDownload.DownloadStatus.FailedDoNotRetry );
        }
        catch ( PersistenceRuntimeException pe ) {
	  _status.addWarning(_bundle.getString("cartridgedownloader.statuscode.notupdated"));
        }
        throw new CartridgeDownloadException(_bundle.getString("cartridgedownloader.download.failed") , cde);
      }
    }
    return _status;
  }

  /**
   * Opens the request for the current attempt, resuming from the archive's length. Normally it
   * writes the DownloadUrl query string as the request body; once _isFileNotFound is set, it sends
   * a HEAD request instead. An IOException triggers a recursive retry while confirmRetry allows it
   * and the not-found flag is clear; otherwise the status becomes FailedDoNotRetry and a network
   * error is thrown.
   */
  private HttpURLConnection initRequest()
      throws CartridgeDownloadException {
    OutputStreamWriter out    = null;
    HttpURLConnection  uc     = null;

    // open connection
    try {

      _logService.logDebug( "initializing request..." );
      // resume from the number of bytes already on disk
      long offset = _cartridgeFile.length();
      _downloadUrl.setOffset( offset );
      URL cUrl = _downloadUrl.getUrl();
      uc = getUrlConnection(cUrl);
      // The read timeout equals one timer period, e.g. 2 minutes gives 120000 ms, so a read that
      // blocks longer fails with an IOException instead of hanging.
      uc.setReadTimeout( (int)( _timeDelta * MINUTES_TO_MILLIS ) );

      if ( _isFileNotFound )
      {
        _logService.logDebug( "getting status codes for 400 level error..." );
        uc.setRequestMethod( "HEAD" );
      }
      else
      {
        //-- we need input & output (post data)
        uc.setDoOutput( true );

        //-- get output stream
        OutputStream os = uc.getOutputStream();

        out = new OutputStreamWriter( os, "UTF-8" );
        //-- this will send the request to Server.
        out.write(_downloadUrl.getQueryString());
        out.flush();
      }
    }
    catch ( IOException io )
    {
      // After a not-found answer, a failed HEAD request is never retried.
      if ( !confirmRetry()|| _isFileNotFound ) {
        try {
          _status.setCode( CartridgeDownload.DownloadStatus.FailedDoNotRetry );
        }
        catch ( PersistenceRuntimeException pe ) {
	  _status.addWarning( pe );
        }
        String str = _bundle.getString( "cartridgedownloader.network.error" );
        throw new CartridgeDownloadException( "" + str, io);
      }
      else {
        _retries++;
        close( out );
        try {
          // just so we no we retried << so if it fails next time, we know we tried
          // the retries (or they tried)
          _status.setCode( CartridgeDownload.DownloadStatus.FailedRetry );
        }
        catch ( PersistenceRuntimeException pe ) {
	  _status.addWarning( pe );
        }
        // Recursive retry: the nested call's connection is returned, and its own catch may recurse
        // again until confirmRetry refuses.
        uc = initRequest();
      }
    }
    finally
    {
      close( out );
    }
    _logService.logDebug( "request initialization complete..." );
    return uc;
  }

  /**
   * Reads the response of one attempt and appends its body to the archive while a timer thread
   * checks progress. A 200 with zero content length means the local archive is already whole, so
   * nothing is written. Stalls and read errors retry through initRequest and a nested
   * processResponse. Every CartridgeDownloadException, including one from a nested call, is
   * wrapped again after the status is set to FailedDoNotRetry.
   */
  private void processResponse( HttpURLConnection uc )
      throws CartridgeDownloadException {
    _logService.logDebug( "processing response..." );
    try {
      // If InProgress cannot be recorded, the attempt aborts before any response data is read.
      _status.setCode( CartridgeDownload.DownloadStatus.InProgress );
    }
    catch ( PersistenceRuntimeException pe ) {
      String str = _bundle.getString( "cartridgedownloader.inprogress.update.error" );
      throw new CartridgeDownloadException( "" + str, pe );
    }
    _timer = new Timer( "CartridgeDownloader$DownloadTimer" );

    InputStream      is       = null;
    RandomAccessFile rArchive = null;
    boolean isLocalValid      = false;

    try {
      // Reset for each attempt, so an earlier attempt's code does not leak into this attempt's
      // error text.
      _respMsg = new String();
      _respCode    = -1;
      try {
        _respCode    = uc.getResponseCode();
        _respMsg = uc.getResponseMessage();
        int contentLength = uc.getContentLength();

        if ( _respCode == HttpURLConnection.HTTP_OK && contentLength == 0 ) {
          // do nothing becasue file is already downloaded
          isLocalValid = true;
        }

        is = uc.getInputStream();
      }
      catch ( java.io.FileNotFoundException fnf )
      {
        // consider this file not found and try again, but change the method
        _logService.logDebug( "the server returned a 400 level code, so closing process and re-initializing requests..." );
        // Only the first not-found answer triggers a second round, as a HEAD request. Its nested
        // processResponse skips the download and updates _respCode and _respMsg; if it returns,
        // this catch continues and throws with the updated code.
        if ( !_isFileNotFound ) {
          _isFileNotFound = true;

          close( is );
          close( rArchive );
          // stop the timer
          _timer.cancel();
          _timer = null;
          // try establishing the new method
          HttpURLConnection newUc = initRequest();
          processResponse( newUc );
        }

        _logService.logDebug( "server returned: " + _respCode + _respMsg );
        _status.addWarning( _respCode + _respMsg );

        // Both branches throw with the code and message. The listed codes, plus 416 and 600, drop
        // the FileNotFoundException as cause, while any other code keeps it.
        if ( _respCode == HttpURLConnection.HTTP_PROXY_AUTH    ||
             _respCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
             _respCode == HttpURLConnection.HTTP_CONFLICT      ||
             _respCode == HttpURLConnection.HTTP_GONE          ||
             _respCode == HttpURLConnection.HTTP_LENGTH_REQUIRED ||
             _respCode == HttpURLConnection.HTTP_PRECON_FAILED ||
             _respCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
             _respCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE ||
             _respCode == HttpURLConnection.HTTP_REQ_TOO_LONG ||
             _respCode == HttpURLConnection.HTTP_UNSUPPORTED_TYPE ||
             _respCode == 416 ||
             _respCode == 600  // unrecognized errorcode
           ){
          throw new CartridgeDownloadException( "" + _respCode + ": " + _respMsg );
        }
        else {
          throw new CartridgeDownloadException( "" + _respCode + ": " + _respMsg, fnf );
        }
      }
      catch ( IOException io2 )
      {
        _logService.logDebug( "There is a problem establishing the HttpURLConnection. ", io2);
        // Other I/O failures while getting the code or the stream are not retried; they end the
        // download with the connection error text.
        String str = _bundle.getString( "cartridgedownloader.connection.error", _respMsg );
        throw new CartridgeDownloadException( "" + str, io2 );
      }

      // A valid local file, or the HEAD round started after a not-found answer, returns here
      // without touching the archive or scheduling the timer.
      if ( isLocalValid || _isFileNotFound ) {
        // we have the file, and it is still valid -- so we don't need to do anything
      }
      else {
        _logService.logDebug( "begin downloading file..." );
        // Cartridge details are taken from the response before the body is read; the failure
        // message at the end of retries reads its identifier.
        _status.setCartridgeInfo( BbCartridgeInfo.create( uc ) );

        try {
          FileUtil.createNewFile( _cartridgeFile, false );
          // Opened read-write and positioned at its end, so bytes from earlier attempts are kept
          // and new bytes follow at the resume offset.
          rArchive = new RandomAccessFile( _cartridgeFile, "rw" );
          long offSet = rArchive.length();
          rArchive.seek( offSet );
        }
        catch (IOException io) {
          String msg = "Could not access cartridge file " + _cartridgeFile.getParent() + File.separator + _cartridgeFile.getName();
          _logService.logDebug( msg, io );
          throw new CartridgeDownloadException( msg, io );
        }
        int iBytesRead = 0;
        try {
          _logService.logDebug( "initializing download timer..." );
          // The timer first runs one period after scheduling and then once every period; with the
          // defaults, it checks every 120000 ms that at least 20000 bytes were added.
          _timer.schedule( new DownloadTimer( _cartridgeFile, _isActiveConnection ), _timeDelta * MINUTES_TO_MILLIS, _timeDelta * MINUTES_TO_MILLIS);
          // Set true again because an earlier attempt's timer may have cleared it.
          _isActiveConnection.isActive(true);

          int bufferSize = 10240;
          byte[] byteBuf = new byte[bufferSize];
          // The flag is checked only between reads; a read stuck on the network is ended by the
          // read timeout instead.
          while ( _isActiveConnection.isActive() ) {
  	    iBytesRead = is.read( byteBuf, 0, bufferSize );
  	    if ( iBytesRead == -1 ) {
  	       // end of stream has been reached
  	      break;
  	    }
  	    rArchive.write( byteBuf, 0, iBytesRead );
          }

          if ( _isActiveConnection.isActive() ) {
            _logService.logDebug("finished downloading at " + System.currentTimeMillis());
            _logService.logDebug("file " + _cartridgeFile.getAbsolutePath() + File.separator + _cartridgeFile.getName() + " size = " + _cartridgeFile.length());
          }
	  else {
	    _logService.logDebug("downloading stopped because of poor connection at " + System.currentTimeMillis());
            _logService.logDebug("file " + _cartridgeFile.getAbsolutePath() + File.separator + _cartridgeFile.getName() + " size = " + _cartridgeFile.length());
	  }


          // still need to throw error to let user know that conn. was lost.
          if ( !_isActiveConnection.isActive() ) {
            String str = _bundle.getString("cartridgedownloader.connection.hung");
            // Turning a stall into an IOException sends it through the same retry path as a read
            // error.
            throw new IOException( str );
          }

        }
        catch ( IOException io ) {
          // Before retrying, the stream, file and timer are released so the nested attempt can
          // reopen the archive and start its own timer; the new request resumes from the file's
          // current length.
          if ( confirmRetry() ) {
            _retries++;
            _logService.logDebug("trying to download it again, retries = " + _retries);

            close( is );
            close( rArchive );

            _timer.cancel();
            _timer = null;

            HttpURLConnection newUC2 = initRequest();
            processResponse( newUC2 );
          }
          else {
            // Cartridge info was set before reading, so its identifier and the retry count fill
            // the failure message.
            String[] args = {_status.getCartridgeInfo().getIdentifier(), String.valueOf(_retries) };
            String str = _bundle.getString("cartridgedownloader.download.failed.attempts", args);
            throw new CartridgeDownloadException( "" + str, io);
          }
        }
      }
    }
    catch ( CartridgeDownloadException cd ) {
      // Each level of nesting wraps the exception again, so a failure after several retries
      // arrives as several layers of unrecoverable-error exceptions.
      try {
        _status.setCode( CartridgeDownload.DownloadStatus.FailedDoNotRetry );
      }
      catch ( PersistenceRuntimeException pe ) {
	_status.addWarning(_bundle.getString("cartridgedownloader.statuscode.notupdated"));
      }
      String str = _bundle.getString("cartridgedownloader.unrecoverable.download.error");
      throw new CartridgeDownloadException("" + str, cd );
    }
    finally
    {
      // Runs on every exit, even after a retry has already closed these. The close helpers ignore
      // null, and the timer is skipped once it has been nulled.
      close( is );
      close( rArchive);

      if( _timer != null )
      {
        _timer.cancel();
        _timer = null;
      }
    }
  }

  /**
   * Extracts the archive into _cartridgeDir, deletes the archive and records Complete. A failed
   * status write only adds a warning; an unzip IOException, however, sets FailedDoNotRetry and
   * throws.
   */
  private void unpackCartridge()
      throws CartridgeDownloadException
  {
    _logService.logDebug( "download complete, unpacking cartridge..." );
    try {
      _status.setCode( CartridgeDownload.DownloadStatus.ProcessingCartridge );
    }
    catch ( PersistenceRuntimeException pe ) {
	_status.addWarning(pe);
    }

    ZipFile  zip = null;
    try
    {
      if (!_cartridgeDir.exists() ) _cartridgeDir.mkdirs();
      ZipUtil.unzip( _cartridgeFile, _cartridgeDir );
    }
    catch (IOException io) {
      try {
        _status.setCode( CartridgeDownload.DownloadStatus.FailedDoNotRetry );
      }
      catch ( PersistenceRuntimeException pe ) {
        _status.addWarning(_bundle.getString("cartridgedownloader.statuscode.notupdated.notunpacked"));
      }
      String str = _bundle.getString("cartridgedownloader.unpack.error");
      throw new CartridgeDownloadException( "" + str, io);

    }
    finally
    {
      close( zip );
    }

    _logService.logDebug("deleting zip file...");
    // The archive is removed only after the unzip succeeds, so a failed unzip leaves it in the
    // cartridges directory.
    _cartridgeFile.delete();

    try {
      _status.setCode( CartridgeDownload.DownloadStatus.Complete );
    }
    catch ( PersistenceRuntimeException pe ) {
      _status.addWarning(_bundle.getString("cartridgedownloader.statuscode.notupdated.download.successful"));
    }
  }

  /**
   * Grants a retry while _retries is below _maxRetries and _startTime minus the current time is
   * below _totalTime. With the default limit of 10, it returns false once _retries reaches 10.
   */
  private boolean confirmRetry() {
    boolean isRetry = false;

    long timerDelta = _startTime - System.currentTimeMillis();
    if ( _retries < _maxRetries && timerDelta < _totalTime ){
      isRetry = true;
    }

    return isRetry;
  }

  /**
   * Close helpers for each resource type ignore null and swallow an IOException from close, so
   * they can run in finally blocks without masking the original exception.
   */
  private static void close( InputStream obj ) {
    if ( obj != null ) {
      try {
        obj.close();
        obj = null;
      }
      catch(IOException io) {
        // do nothing
      }
    }
  }

  private static void close( OutputStreamWriter obj ) {
    if ( obj != null ) {
      try {
        obj.close();
        obj = null;
      }
      catch(IOException io) {
        // do nothing
      }
    }
  }

  private static void close(OutputStream obj) {
    if ( obj != null ) {
      try {
        obj.close();
        obj = null;
      }
      catch(IOException io) {
        // do nothing
      }
    }
  }

  private static void close( ZipFile obj ) {
    if ( obj != null ) {
      try {
        obj.close();
        obj = null;
      }
      catch(IOException io) {
        // do nothing
      }
    }
  }

  private static void close( RandomAccessFile obj ) {
    if ( obj != null ) {
      try {
        obj.close();
        obj = null;
      }
      catch(IOException io) {
        // do nothing
      }
    }
  }

  /**
   * Compares canonical paths after ensuring the base ends with a separator, so a sibling such as
   * cartridges2 does not count as inside cartridges. A key like ../x resolves outside and returns
   * false.
   */
  private static boolean isInsideDirectory( File dir, File file ) throws IOException
  {
    String base = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
  }

  /**
   * Every Java platform is required to support UTF-8, so the fallback to the platform default
   * charset is not expected to run.
   */
  private static final byte[] getUTF8( String s )
  {
     try
     {
        return s.getBytes( "UTF-8" );
     }
     catch( UnsupportedEncodingException x )
     {
        return s.getBytes();
     }
  }

  //--------------------------------------------------------------------------
  // INNER CLASSES
  //--------------------------------------------------------------------------

  static class ActiveConnection {
    /**
     * Written by the timer thread and read by the download loop.
     */
    boolean _isActive;

    public ActiveConnection(boolean isActive) {
      _isActive = isActive;
    }

    public boolean isActive( ){
      return _isActive;
    }

    public void isActive(boolean isActive) {
      _isActive = isActive;
    }

    @Override
    public String toString() {
      return String.valueOf(_isActive);
    }
  }

  /**
   * Periodic progress check run on the Timer thread; as an inner class, it reads the static limits
   * and the outer _logService.
   */
  class DownloadTimer extends TimerTask {
    File           _downloadFile;
    ActiveConnection _isActive;
    /**
     * File length at the last check that saw enough growth; it advances only when enough data
     * arrived.
     */
    long             _lastLength;

    public DownloadTimer(File downloadFile, ActiveConnection isActive) {
      _downloadFile   = downloadFile;
      _isActive       = isActive;
      // Starts from the length at scheduling, so bytes resumed from earlier attempts do not count
      // toward the first interval.
      _lastLength     = downloadFile.length();

      _logService.logDebug("initializing download timer... " );
      _logService.logDebug("in order to qualify as a live connection, " + _fileSizeDelta
			   + "kb must be downloaded every " + _timeDelta + " minutes. "
			   + "If the connection fails, " + "it will retry " + _maxRetries + " times. "
			   + "The entire file must be downloaded within " + _totalTime + " minutes. "
			   + "You can override the default "
			   + "settings by passing them into the download method.");
    }

    // marks the connection inactive when too little was downloaded since the last run
    @Override
    public void run() {
      _logService.logDebug( "running timer at " + System.currentTimeMillis() );
      long currentLength = _downloadFile.length();
      long amountDownloaded = currentLength - _lastLength;
      _logService.logDebug( "chunk downloaded = " + amountDownloaded );
      // With _fileSizeDelta 20, growth from 100000 to 115000 bytes (15000 < 20000) clears the
      // flag, and _lastLength stays at 100000 because the loop then stops.
      if ( amountDownloaded < _fileSizeDelta * 1000 ) {
        // stop transferring
        _isActive.isActive(false);
        _logService.logDebug("connection is still active: " + _isActive );
      }
      else {
        _lastLength   = currentLength;
      }
    }
  } // end inner class

} // end Outer Class CartridgeDownloader
