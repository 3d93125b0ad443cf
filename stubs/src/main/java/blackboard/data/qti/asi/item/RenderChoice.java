// Stand-in for the host's QTI choice rendering: one flow block per choice.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;

public class RenderChoice extends BbObject
{
    public ResponseLabelFlowBlock[] getFlowBlocks() { return AsiObjects.<ResponseLabelFlowBlock>listOf(_bbAttributes, "FlowBlocks").toArray(new ResponseLabelFlowBlock[0]); }
}
