// Stand-in for the host's design template menu entry bean: a label key of a course design template.
package blackboard.data.navigation;

import blackboard.data.BbObject;

public class DesignTemplateCourseToc extends BbObject
{
    public String getLabel() { return _bbAttributes.getString("Label"); }
}
