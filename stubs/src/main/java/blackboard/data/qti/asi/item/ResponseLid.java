// Stand-in for the host's QTI response lid: a choice response and its rendering.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;

public class ResponseLid extends ResponseFlowStructure
{
    public BbObject getRendering() { return _bbAttributes.getBbObject("Rendering"); }
}
