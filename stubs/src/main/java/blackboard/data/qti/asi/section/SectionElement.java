// Stand-in for the host's element of a QTI section (a section or an item), with the stored object that wraps it.
package blackboard.data.qti.asi.section;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObject;

public abstract class SectionElement extends BbObject
{
    public AsiObject getAsiWrapper() { return (AsiObject) _bbAttributes.getBbObject("AsiWrapper"); }
    public void setAsiWrapper(AsiObject value) { _bbAttributes.setBbObject("AsiWrapper", value); }
}
