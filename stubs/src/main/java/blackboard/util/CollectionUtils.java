// Stand-in for the host's collection helpers.
package blackboard.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtils
{
    /** A modifiable list of the array's items. */
    public static <T> List<T> toList(T[] items)
    {
        return new ArrayList<>(Arrays.asList(items));
    }
}
