// Stand-in for the host's metadata format (a MIME type value).
package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Format extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Format.class);

    public String getValue() { return _bbAttributes.getString("Value"); }
}
