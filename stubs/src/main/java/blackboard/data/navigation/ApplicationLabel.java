// Stand-in for the host's application label bean: the label key of an application.
package blackboard.data.navigation;

import blackboard.data.BbObject;

public class ApplicationLabel extends BbObject
{
    public String getLabel() { return _bbAttributes.getString("Label"); }
}
