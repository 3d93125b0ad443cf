// Stand-in for the host's list of loaded objects.
package blackboard.persist;

import java.util.List;

public interface DataList<T> extends List<T>
{
}
