// Stand-in for the host's alignment bean: one learning standard (named by T, e.g. its batch uid) aligned to one
// alignable content item (AlignableContentId); values in the attribute map.
package blackboard.platform.align;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Alignment<T> extends BbObject
{
    public void setAlignableContentId(Id value) { _bbAttributes.setId("AlignableContentId", value); }
}
