/*
 * Parses the key=value reply of the EPACK PIN validation server and maps it to a Code. The
 * constructor only extracts RC, REASON, EXPIRY, SEQNO and MAC; nothing is checked until
 * getResultCode, which requires the reply's sequence number to match the one sent and its MAC to
 * match one recomputed with the cartridge's decrypted secret before reading result code and
 * reason. Codes not marked as expected are logged, and their message key collapses to one generic
 * failure message.
 */
package blackboard.apps.cx.cartridge;

import blackboard.data.course.Cartridge;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EpackValidationResult
{

  private String _resultCode;

  private String _reason;

  private String _expiration;

  private String _seqno;

  private String _mac;

  public EpackValidationResult(String serverResponse)
  {

    // A null reply leaves every field null, which parseResults reports as UNKNOWN.
    if (null == serverResponse)
    {
      return;
    }

    Map<String, String> resultArgs = new HashMap<String, String>();
    // Splitting on both separators flattens pairs into one array, e.g. "RC=0&REASON=0" gives [RC,
    // 0, REASON, 0], read two at a time; a trailing key with no value is dropped.
    String[] parts = serverResponse.trim().split("&|=");

    for (int i = 0; i < parts.length; i += 2)
    {
      if (i + 1 < parts.length)
      {
        // A repeated key keeps its last value.
        resultArgs.put(parts[i].trim(), parts[i + 1].trim());
      }
    }

    _resultCode = resultArgs.get("RC");
    _reason = resultArgs.get("REASON");
    _expiration = resultArgs.get("EXPIRY");
    _seqno = resultArgs.get("SEQNO");
    _mac = resultArgs.get("MAC");
  }

  private boolean validateResponseMac(String secret)
  {
    StringBuilder macBuffer = new StringBuilder();

    // The response MAC covers RC, REASON, EXPIRY and SEQNO in that order, never the MAC field
    // itself.
    macBuffer.append(_resultCode);
    macBuffer.append(_reason);
    macBuffer.append(_expiration);
    macBuffer.append(_seqno);

    String mac = EpackPinValidator.generateRequestMac(macBuffer.toString(), secret);
    // Case-sensitive comparison against the upper-case hash.
    return mac.equals(_mac);
  }

  /**
   * @param originalSequenceNumber the sequence number sent with the request; must match the one returned.
   * @return the parsed result code
   */
  public Code getResultCode(Cartridge cartridge, String originalSequenceNumber)
  {
    Code resultCode = parseResults(cartridge, originalSequenceNumber);

    // Logs temporary access, sequence and MAC mismatches and every other code not flagged as
    // expected.
    if (!resultCode.isExpectedResult())
    {
      String msg = "Unexpected resultCode (%s) and reason (%s) for cartridge %s";
      LogServiceFactory.getInstance().logError(
              String.format(msg, _resultCode, _reason, cartridge.getIdentifier()));
    }
    return resultCode;
  }

  private Code parseResults(Cartridge cartridge, String originalSequenceNumber)
  {
    // Missing RC or REASON comes before every other check, so such a reply is never MAC-checked.
    if (StringUtil.isEmpty(_resultCode) || StringUtil.isEmpty(_reason))
    {
      return Code.UNKNOWN;
    }
    // The sequence check runs before the MAC check, so a reply with both wrong reports
    // REJECTED_INVALID_SEQNO.
    if (!originalSequenceNumber.equals(_seqno))
    {
      return Code.REJECTED_INVALID_SEQNO;
    }
    if (!validateResponseMac(EPackUtils.sharedDecrypt(cartridge.getSecret())))
    {
      return Code.REJECTED_INVALID_MAC_RECEIVED;
    }

    // success
    if (_resultCode.equals("0"))
    {
      return Code.SUCCESS;
    }

    // temporary access
    if (_resultCode.equals("43"))
    {
      // For RC 43, any REASON other than 43 gives plain TEMPORARY_ACCESS.
      if (_reason.equals("0"))
      {
        return Code.TEMPORARY_ACCESS;
      }
      else if (_reason.equals("43"))
      {
        return Code.TEMPORARY_ACCESS_CREDIT_CARD_PENDING;
      }
      else
      {
        return Code.TEMPORARY_ACCESS;
      }
    }

    // failure responses
    if (_resultCode.equals("86"))
    {
      // RC 86 with an unlisted REASON such as 9 falls through to UNKNOWN, as does any other RC.
      if (_reason.equals("1"))
      {
        return Code.REJECTED_NO_SUCH_PIN;
      }
      else if (_reason.equals("2"))
      {
        return Code.REJECTED_PIN_IN_USE;
      }
      else if (_reason.equals("3"))
      {
        return Code.REJECTED_INVALID_ORGID;
      }
      else if (_reason.equals("4"))
      {
        return Code.REJECTED_INVALID_MAC_SENT;
      }
      else if (_reason.equals("5"))
      {
        return Code.REJECTED_INVALID_ID_OR_RETRANSMISSION;
      }
      else if (_reason.equals("6"))
      {
        return Code.REJECTED_INVALID_INSTID;
      }
      else if (_reason.equals("7"))
      {
        return Code.REJECTED_INVALID_ISBN;
      }
      else if (_reason.equals("8"))
      {
        return Code.REJECTED_CANCELLED_PURCHASE;
      }
      else if (_reason.equals("85"))
      {
        return Code.REJECTED_PIN_NOT_AUTHORIZED;
      }
      else if (_reason.equals("86"))
      {
        return Code.REJECTED_CREDIT_CARD_DECLINED;
      }
    }
    return Code.UNKNOWN;
  }


  @Override
  public String toString()
  {
    StringBuilder ret = new StringBuilder();
    ret.append("resultCode=").append(_resultCode);
    ret.append("; reason=").append(_reason);
    ret.append("; expiration=").append(_expiration);
    ret.append("; seqno=").append(_seqno);
    ret.append("; mac=").append(_mac);
    return ret.toString();
  }

  /**
   * The boolean marks results expected in normal use; only these skip the error log and keep their
   * own message key.
   */
  public enum Code
  {
    SUCCESS(true, null),
    REJECTED_NO_SUCH_PIN(true, "epack.validation.result.rejected_no_such_pin"),
    REJECTED_PIN_IN_USE(true, "epack.validation.result.rejected_pin_in_use"),
    REJECTED_PIN_NOT_AUTHORIZED(true, "epack.validation.result.rejected_access_code_not_authorized"),
    REJECTED_INVALID_ORGID(false, null),
    REJECTED_INVALID_MAC_SENT(false, null),
    REJECTED_INVALID_ID_OR_RETRANSMISSION(false, null),
    REJECTED_INVALID_INSTID(false, null),
    REJECTED_INVALID_ISBN(false, null),
    REJECTED_CANCELLED_PURCHASE(false, null),
    REJECTED_CREDIT_CARD_DECLINED(false, null),
    REJECTED_INVALID_MAC_RECEIVED(false, null),
    REJECTED_INVALID_SEQNO(false, null),
    TEMPORARY_ACCESS(false, null),
    TEMPORARY_ACCESS_CREDIT_CARD_PENDING(false, null),
    UNKNOWN(false, null);


    private String _messageKey;
    private boolean _expectedResult;

    Code(boolean expectedResult, String messageKey)
    {
      _messageKey = messageKey;
      _expectedResult = expectedResult;
    }

    public boolean isValid()
    {
      // Only SUCCESS counts as valid; TEMPORARY_ACCESS does not.
      return SUCCESS.equals(this);
    }

    public boolean isExpectedResult()
    {
      return _expectedResult;
    }

    public String getMessageKey()
    {
      // SUCCESS is expected and so returns its null key; validate only asks for a key once isValid
      // is false.
      if (!_expectedResult)
      {
        return "epack.validation.result.unexpected.failure";
      }

      return _messageKey;
    }
  }
}
