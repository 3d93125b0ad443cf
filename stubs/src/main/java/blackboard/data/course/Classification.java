// Stand-in for the host's course catalog classification bean: a title under an optional parent.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Classification extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Classification.class);

    public String getPersistentTitle() { return _bbAttributes.getString("Title"); }
    public Classification getParent() { return (Classification) _bbAttributes.getBbObject("Parent"); }
}
