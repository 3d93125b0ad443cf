// Stand-in for the host's cumulative grading formula of a calculated column: the column and the aliases
// (name to id) the formula uses, in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.LinkedHashMap;
import java.util.Map;

public class CumulativeGradingFormula extends BbObject
{
    public Id getItemId() { return _bbAttributes.getSafeId("ItemId"); }
    public void setItemId(Id value) { _bbAttributes.setId("ItemId", value); }

    /** The aliases, made empty on first use; changes to the map are changes to the formula. */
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
