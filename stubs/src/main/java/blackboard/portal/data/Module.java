// Stand-in for the host's portal module bean: a module known by its external reference.
package blackboard.portal.data;

import blackboard.data.BbObject;

public class Module extends BbObject
{
    public String getExtRef() { return _bbAttributes.getString("ExtRef"); }
}
