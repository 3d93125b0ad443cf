// Stand-in for the host's navigation item bean: a page or tool of the host, by internal handle.
package blackboard.data.navigation;

import blackboard.data.BbObject;

public class NavigationItem extends BbObject
{
    public String getInternalHandle() { return _bbAttributes.getString("InternalHandle"); }
}
