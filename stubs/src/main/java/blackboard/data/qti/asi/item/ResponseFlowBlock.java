// Stand-in for the host's QTI response flow block: a flow class name ("QUESTION_BLOCK", "RESPONSE_BLOCK", ...),
// the structures it holds, and perhaps an attached assessment file.
package blackboard.data.qti.asi.item;

import blackboard.data.qti.asi.AsiObjects;

public class ResponseFlowBlock extends ResponseFlowStructure
{
    public String getFlowClass() { return _bbAttributes.getString("FlowClass"); }
    public ResponseFlowStructure[] getFlowStructures() { return AsiObjects.<ResponseFlowStructure>listOf(_bbAttributes, "FlowStructures").toArray(new ResponseFlowStructure[0]); }
    public ResponseFlowStructure getFlowStructure(int index) { return AsiObjects.<ResponseFlowStructure>listOf(_bbAttributes, "FlowStructures").get(index); }
}
