// Stand-in for the host's QTI helpers: finds a response flow block by its flow class.
package blackboard.util;

import blackboard.data.qti.asi.item.ResponseFlowBlock;
import blackboard.data.qti.asi.item.ResponseFlowStructure;

public class BbQtiXmlUtil
{
    /** The block itself or the first block nested in it (depth first) with the flow class, or null. */
    public static ResponseFlowBlock findResponseFlowBlockByClass(ResponseFlowBlock block, String flowClass)
    {
        if (block == null)
        {
            return null;
        }
        if (flowClass.equals(block.getFlowClass()))
        {
            return block;
        }
        for (ResponseFlowStructure child : block.getFlowStructures())
        {
            if (child instanceof ResponseFlowBlock)
            {
                ResponseFlowBlock found = findResponseFlowBlockByClass((ResponseFlowBlock) child, flowClass);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
