/*
 * Checks a course access PIN for an EPACK cartridge by sending a signed GET request to the
 * cartridge's request URL and turning the reply into a pass or a localized failure message.
 * validate calls validatePin, which has performValidation build the parameters and send them, then
 * hands the reply body to EpackValidationResult together with this instance's sequence number. The
 * sequence number is fixed once in the constructor, so every validation through one instance sends
 * and expects the same value. Any exception along the way is logged and becomes UNKNOWN instead of
 * propagating.
 */
package blackboard.apps.cx.cartridge;

import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

public class EpackPinValidator extends PinValidator
{

  /**
   * One generator shared by all instances; in this class only the constructor draws from it.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private final Cartridge _cartridge;

  private final String _sequenceNumber;

  public EpackPinValidator(Cartridge cartridge)
  {
    _cartridge = cartridge;
    // Sent with the request and expected back unchanged in the response.
    _sequenceNumber = Integer.toString(generateSequenceNumber());
  }

  @Override
  public PinValidationResult validate(Course course, User user, String pin)
  {
    EpackValidationResult.Code result = validatePin(pin, user, course);

    // Only SUCCESS passes; every other code, temporary access included, yields a failure that
    // carries a message from the content_exchange bundle.
    if (result.isValid())
    {
      return PinValidationResult.VALID;
    }
    else
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content_exchange");
      // For codes not marked as expected, getMessageKey returns the generic unexpected-failure
      // key, so only three rejections get a specific message.
      String message = bundle.getString(result.getMessageKey());
      return new EpackPinValidationResult(message);
    }
  }

  EpackValidationResult.Code validatePin(String pin, User user, Course course)
  {
    try
    {
      String serverResponse = performValidation(pin, user, course);

      EpackValidationResult pinValidateResult = new EpackValidationResult(serverResponse);
      return pinValidateResult.getResultCode(_cartridge, _sequenceNumber);
    }
    catch (Exception e)
    {
      // Network, parsing and decryption failures all end here, and the user then sees the generic
      // unexpected-failure message.
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return EpackValidationResult.Code.UNKNOWN;
    }
  }

  protected String performValidation(String pin, User user, Course course) throws HttpException, IOException {

    // The batch UIDs of the user and the course identify them to the server.
    NameValuePair[] form_data = getValidationParameters(pin, user.getBatchUid(), course.getBatchUid());

    return sendRequestToServer(form_data);
  }

  protected String sendRequestToServer(NameValuePair[] form_data) throws IOException, HttpException {

    // Each call uses a fresh HttpClient with default settings; the whole response body is returned
    // for parsing.
    GetMethod get = new GetMethod(_cartridge.getRequestUrl());
    get.setQueryString(form_data);

    HttpClient httpClient = new HttpClient();
    httpClient.executeMethod(get);

    String serverResponse = get.getResponseBodyAsString();

    return serverResponse;
  }

  /**
   * Builds the request parameters, including a MAC over the values that are sent.
   *
   * @param pin
   * @param personBatchUid
   * @param courseBatchUid
   * @return the query parameters for the validation request
   */
  private NameValuePair[] getValidationParameters(String pin, String personBatchUid, String courseBatchUid)
  {
    // The MAC input is the values concatenated in a fixed order, while the map only collects
    // name/value pairs; HashMap order is unspecified, so query order may vary, but the MAC does
    // not depend on it.
    StringBuilder macBuffer = new StringBuilder();
    Map<PinValidationParam, String> nvList = new HashMap<PinValidationParam, String>();

    String data;

    macBuffer.append(pin);
    nvList.put(PinValidationParam.PIN, pin);

    // A zero id is left out of both the MAC and the parameters, e.g. an instId of 0 sends no
    // INSTID at all.
    data = Long.toString(_cartridge.getInstId());
    if (!data.equals("0"))
    {
      macBuffer.append(data);
      nvList.put(PinValidationParam.INSTID, data);
    }

    data = Long.toString(_cartridge.getOrgId());
    if (!data.equals("0"))
    {
      macBuffer.append(data);
      nvList.put(PinValidationParam.ORGID, data);
    }

    data = _cartridge.getIdentifier();
    if (data != null)
    {
      macBuffer.append(data);
      nvList.put(PinValidationParam.ISBN, data);
    }

    macBuffer.append(_sequenceNumber);
    nvList.put(PinValidationParam.SEQNO, _sequenceNumber);

    // String concatenation turns a null batch UID into the text "null", which is then both hashed
    // and sent.
    macBuffer.append("" + personBatchUid);
    nvList.put(PinValidationParam.ID, "" + personBatchUid);

    macBuffer.append(courseBatchUid);
    nvList.put(PinValidationParam.COURSE, courseBatchUid);

    data = _cartridge.getSerialNo();
    if (StringUtil.notEmpty(data))
    {
      macBuffer.append(data);
      nvList.put(PinValidationParam.SERIALNO, data);
    }

    // The stored secret is decrypted here and only appended to the MAC input; it is never sent as
    // a parameter.
    String macCode = generateRequestMac(macBuffer.toString(), EPackUtils.sharedDecrypt(_cartridge.getSecret()));
    nvList.put(PinValidationParam.MAC, macCode);

    // VERSION and FUNCTION are sent but are not covered by the MAC.
    nvList.put(PinValidationParam.VERSION, "3");
    nvList.put(PinValidationParam.FUNCTION, "VALIDATE_PIN");

    // Sized to the entries actually present, so omitted optional fields leave no empty slots.
    NameValuePair[] form_data = new NameValuePair[nvList.size()];

    int nvCount = 0;
    for (Map.Entry<PinValidationParam, String> urlParam : nvList.entrySet())
    {
      form_data[nvCount++] = new NameValuePair(urlParam.getKey().getUrlParam(), urlParam.getValue());
    }
    return form_data;
  }

  /**
   * Random sequence number that the server must return unchanged.
   *
   * @return int sequence number
   */
  protected int generateSequenceNumber()
  {
    int high = 9999;
    // nextInt(9999) returns 0 through 9998; the constructor sends it as a decimal string such as
    // "417".
    return RANDOM.nextInt(high);
  }

  /**
   * Upper-case hash of the parameters followed by the shared secret.
   *
   * @param macParams
   * @param secret
   * @return String hex mac code
   */
  public static String generateRequestMac(String macParams, String secret)
  {
    // EpackValidationResult uses this same hash to check the response MAC, so the server's MAC
    // must be upper case to match.
    return SecurityUtil.calculateHash(macParams + secret).toUpperCase();
  }


  /**
   * Each constant carries its query parameter name, which here equals the constant's own name.
   */
  enum PinValidationParam
  {
    PIN("PIN"),
    INSTID("INSTID"),
    ORGID("ORGID"),
    ISBN("ISBN"),
    SEQNO("SEQNO"),
    ID("ID"),
    COURSE("COURSE"),
    SERIALNO("SERIALNO"),
    MAC("MAC"),
    VERSION("VERSION"),
    FUNCTION("FUNCTION");


    private String _urlParam;

    PinValidationParam(String urlParam)
    {
      _urlParam = urlParam;
    }

    /**
     * Returns the url param name.
     */
    public String getUrlParam()
    {
      return _urlParam;
    }
  }
}
