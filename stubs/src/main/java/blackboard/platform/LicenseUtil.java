// Stand-in for the host's licence helpers: only the hex form of a digest, used for package signatures.
package blackboard.platform;

import java.util.HexFormat;

public class LicenseUtil
{
    public static String getHexString(byte[] bytes)
    {
        return HexFormat.of().formatHex(bytes);
    }
}
