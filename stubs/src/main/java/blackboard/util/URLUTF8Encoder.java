// Stand-in for the host's URL encoder: form encoding in UTF-8.
package blackboard.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLUTF8Encoder
{
    public static String encode(String text)
    {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
