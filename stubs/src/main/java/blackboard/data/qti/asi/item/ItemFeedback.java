// Stand-in for the host's QTI item feedback: its material blocks and solutions.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.common.MaterialFlowBlock;

public class ItemFeedback extends BbObject
{
    public MaterialFlowBlock[] getFlowBlocks() { return AsiObjects.<MaterialFlowBlock>listOf(_bbAttributes, "FlowBlocks").toArray(new MaterialFlowBlock[0]); }
    public Solution[] getSolutions() { return AsiObjects.<Solution>listOf(_bbAttributes, "Solutions").toArray(new Solution[0]); }
}
