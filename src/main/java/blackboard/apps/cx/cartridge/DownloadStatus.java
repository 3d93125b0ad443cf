package blackboard.apps.cx.cartridge;

import blackboard.apps.cx.papi.CartridgeInfo;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.cartridge.CartridgeDownloadDAO;
import blackboard.platform.cartridge.CartridgeDownloadManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * The Status Bean Object
 */
public class DownloadStatus
{
  private final String _sessionId;
  private CartridgeDownload.DownloadStatus _code;
  private final StringBuffer _warning;
  private CartridgeInfo _cartInfo;

  private final LogService _logService;

  /**
   * Finds or creates the download row for this session id. A persistence error during lookup
   * becomes a warning and leaves the code Pending. A failed insert instead ends in
   * CartridgeDownloadException.
   */
  public DownloadStatus(String sessionId) throws CartridgeDownloadException
  {
    _sessionId = sessionId;
    // Set first so the field holds a value if initStatusCode fails with a persistence error.
    _code = CartridgeDownload.DownloadStatus.Pending;
    _warning = new StringBuffer();
    _logService = LogServiceFactory.getInstance();
    try
    {
      _code = initStatusCode();
    }
    catch (PersistenceRuntimeException pe)
    {
      addWarning(pe);
    }
  }

  /**
   * Each change is written straight to the database row. If the row is missing, only the in-memory
   * code changes.
   */
  public void setCode(CartridgeDownload.DownloadStatus statusCode)
  {
    _code = statusCode;
    // go ahead and update the status
    update();
  }

  public CartridgeDownload.DownloadStatus getCode()
  {
    return _code;
  }

  public CartridgeInfo getCartridgeInfo()
  {
    return _cartInfo;
  }

  public void setCartridgeInfo(CartridgeInfo cartInfo)
  {
    _cartInfo = cartInfo;
  }

  /**
   * Warnings are appended with no separator, so successive ones run together.
   */
  public void addWarning(String warning)
  {
    _warning.append(warning);
  }

  public void addWarning(Object warning)
  {
    // warning must be non-null, since its toString() is called.
    _warning.append(warning.toString());
  }

  public String getWarning()
  {
    return _warning.toString();
  }

  /**
   * Initialize the status code.
   * 
   * If a download for this session id exists in the database, then use its status.
   * Otherwise, insert a new download for this session id.
   * 
   * If no status can be determined, a CartridgeDownloadException is thrown.
   * 
   * @return the status code.
   * @throws CartridgeDownloadException 
   */
  private CartridgeDownload.DownloadStatus initStatusCode() throws CartridgeDownloadException
  {
    // An existing row wins: its stored status is reused, not reset to Pending.
    CartridgeDownload.DownloadStatus initCode = lookup();
    if (initCode == null)
    {
      try
      {
        initCode = insert();
      }
      catch (PersistenceRuntimeException pe)
      {
        _logService.logDebug("Can't insert Status for " + _sessionId + " into database " + pe);
      }
    }
    // Reached when the insert failed. That failure was only logged at debug level above.
    if (initCode == null)
    {
      final String str = CxUtil.getBundle().getString("status.download.key.not.found");
      _logService.logDebug(str);
      throw new CartridgeDownloadException(str);
    }
    return initCode;
  }

  /* 
   * Lookup the key to see if it exists in the table 
   */
  private CartridgeDownload.DownloadStatus lookup()
  {
    CartridgeDownloadDAO cartDownloadDao = CartridgeDownloadDAO.getInstance();
    CartridgeDownload cartDownload = cartDownloadDao.loadByCartridgeSessionId(_sessionId);
    if(null == cartDownload)
    {
      return null; //not found
    }
    else
    {
      return cartDownload.getDownloadStatus();
    }
  }

  /*
   * Update the download associated with this key in the database with this status.
   * This keeps the status of the downloading of the content package in sync with the database.
   */
  private void update()
  {
    CartridgeDownloadDAO cartDownloadDao = CartridgeDownloadDAO.getInstance();
    CartridgeDownload cartDownload = cartDownloadDao.loadByCartridgeSessionId(_sessionId);
    if(null == cartDownload)
    {
      // not found; nothing to update
    }
    else
    {
      cartDownload.setDownloadStatus(_code);
      cartDownloadDao.persist(cartDownload);
    }
  }

  /*
   * Go ahead and insert the key to this object into the table.
   */
  private CartridgeDownload.DownloadStatus insert()
  {
    _logService.logDebug("trying to insert a key into the database");
    // Pending is returned without reading the new row back.
    CartridgeDownloadManager.getInstance().importCartridge(_sessionId, null);
    _logService.logDebug("inserted key into database: " + _sessionId);
    return CartridgeDownload.DownloadStatus.Pending;
  }
}
