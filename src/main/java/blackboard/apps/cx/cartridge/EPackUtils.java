/*
 * Decrypts base64 text with a Blowfish key that a static initializer fills once when the class
 * loads. The decrypted plaintext holds a decimal length, an asterisk, then the text, and
 * sharedDecrypt returns just that many characters after the asterisk. The caught crypto, security
 * and argument errors are logged and become a null return, so callers must check for null.
 */
package blackboard.apps.cx.cartridge;

import blackboard.platform.log.LogServiceFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


/**
 * Description: Utility functions for pack management (ePack).
 */
public class EPackUtils
{

    // Shared Blowfish key
    private static byte[] cobaltKey;

    static
    {
      try
      {
          // If UTF-8 were unsupported the key would stay null, and SecretKeySpec would then throw
          // IllegalArgumentException, which sharedDecrypt turns into null.
          cobaltKey = "SHARED_KEY_PLACEHOLDER".getBytes("utf-8");
      }
      catch (UnsupportedEncodingException e1)
      {
        LogServiceFactory.getInstance().logError("Unexpected exception", e1);
      }
    }
    
    /**
     * Decrypts a base64 encoded value of the form "length*text" with the shared key
     */
    public static String sharedDecrypt(String encoded)
    {
    	try {
			// Decode base64 to get bytes
			byte[] data = java.util.Base64.getMimeDecoder().decode(encoded);

			SecretKeySpec skeySpec = new SecretKeySpec(cobaltKey, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			// CBC mode with a fixed eight-byte IV, one Blowfish block; doFinal strips the PKCS5
			// padding, so a wrong key usually shows up as BadPaddingException.
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));
			byte[] secret_bytes = cipher.doFinal(data);

			// Decodes with the platform default charset.
			String temp =  new String(secret_bytes);            
			int index = temp.indexOf("*");
			// Example: plaintext 5*hello!! gives index 1 and length 5, so the text after the
			// asterisk is cut to hello.
			int length = Integer.parseInt(temp.substring(0, index));
			String subString = temp.substring(++index);
			return subString.substring(0, length);
		} 
		catch (NoSuchAlgorithmException noSuchAlgorithmException) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: couldn't find algorithim",
					noSuchAlgorithmException);
			return null;
		} 
		catch (InvalidAlgorithmParameterException invalidAlgParamEx) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedEncrypt: invalid algorithim parameter",
					invalidAlgParamEx);
			return null;
		} 
		catch (InvalidKeyException invalidKeyException) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: invalid key", 
					invalidKeyException);
			return null;
		} 
		catch (IllegalBlockSizeException illegalBlockSizeException) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: illegal block size",
					illegalBlockSizeException);
			return null;
		} 
		catch (NoSuchPaddingException noSuchPaddingException) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: no such padding type",
					noSuchPaddingException);
			return null;
		} 
		catch (BadPaddingException badPaddingException) {
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: bad padding",
					badPaddingException);
			return null;
		}
		catch (SecurityException e) {
			LogServiceFactory
				.getInstance()
				.logError(
							"cobaltSharedDecrypt: invalid parameters, possibly caused by having the limited strength version of the JCE Policy files, " +
							"please download the Unlimited Strength JCE Policy Files from Sun.", e);
			return null;
		} 
		catch (IllegalArgumentException ioException) {
			// Also reached for malformed base64 and a non-numeric length prefix, since
			// NumberFormatException is an IllegalArgumentException.
			LogServiceFactory.getInstance().logError(
					"cobaltSharedDecrypt: IO Exception", 
					ioException);
			return null;
		}
    }
}
