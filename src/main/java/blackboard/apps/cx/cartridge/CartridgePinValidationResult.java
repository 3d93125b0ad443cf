package blackboard.apps.cx.cartridge;

/**
 * This class is used by {@link CartridgePinValidator} to provide 
 * PIN validation result that will allow provision of error messages
 * that include custom validation server information for the given cartridge.
 *
 */
public class CartridgePinValidationResult extends PinValidationResult
{
  /**
   * Always built as an invalid result. The fields carry the server's answer so the error can name
   * the publisher and its support instructions.
   */
  private final int _httpResponseCode;
  private final String _responseMessage;
  private final String _publisherName;
  
  /**
   * @param httpResponseCode
   * @param responseMessage
   * @param publisherName
   * @param supportInstructions
   */
  public CartridgePinValidationResult(int httpResponseCode, String responseMessage, String publisherName, String supportInstructions)
  {
    super(false);
    _httpResponseCode = httpResponseCode;
    _responseMessage = responseMessage;
    _publisherName = publisherName;
    // _supportInstructions is inherited from PinValidationResult, not declared here.
    _supportInstructions = supportInstructions;
  }

  /**
   * @return the _httpResponseCode
   */
  public int getHttpResponseCode()
  {
    return _httpResponseCode;
  }

  /**
   * @return the _responseMessage
   */
  public String getResponseMessage()
  {
    return _responseMessage;
  }


  /**
   * @return the _publisherName
   */
  public String getPublisherName()
  {
    return _publisherName;
  }
}
