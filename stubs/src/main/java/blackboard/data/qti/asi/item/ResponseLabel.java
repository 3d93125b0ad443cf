// Stand-in for the host's QTI response label (one answer choice), perhaps with an attached assessment file.
package blackboard.data.qti.asi.item;

public class ResponseLabel extends ResponseFlowStructure
{
}
