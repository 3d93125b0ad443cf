// Stand-in for the host's gradebook custom view (smart view): its values and aliases (name to id) in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.LinkedHashMap;
import java.util.Map;

public class GradebookCustomView extends BbObject
{
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public boolean isHasUserIds() { return _bbAttributes.getSafeBoolean("HasUserIds"); }

    /** The aliases, made empty on first use; changes to the map are changes to the view. */
    @SuppressWarnings("unchecked")
    public Map<String, Id> getAliases()
    {
        Map<String, Id> aliases = (Map<String, Id>) _bbAttributes.getObject("Aliases");
        if (aliases == null)
        {
            aliases = new LinkedHashMap<>();
            _bbAttributes.setObject("Aliases", aliases);
        }
        return aliases;
    }
}
