// Stand-in for the host's QTI item presentation: the root flow block of the question.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;

public class Presentation extends BbObject
{
    public ResponseFlowBlock getFlowBlock() { return (ResponseFlowBlock) _bbAttributes.getBbObject("FlowBlock"); }
}
