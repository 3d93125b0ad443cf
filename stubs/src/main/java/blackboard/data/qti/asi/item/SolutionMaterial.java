// Stand-in for the host's QTI solution material: its material blocks.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.common.MaterialFlowBlock;

public class SolutionMaterial extends BbObject
{
    public MaterialFlowBlock[] getFlowBlocks() { return AsiObjects.<MaterialFlowBlock>listOf(_bbAttributes, "FlowBlocks").toArray(new MaterialFlowBlock[0]); }
}
