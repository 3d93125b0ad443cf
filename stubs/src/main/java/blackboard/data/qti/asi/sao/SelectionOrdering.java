// Stand-in for the host's QTI selection and ordering of a random block: its selections.
package blackboard.data.qti.asi.sao;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;

public class SelectionOrdering extends BbObject
{
    public Selection getSelection(int index) { return AsiObjects.<Selection>listOf(_bbAttributes, "Selections").get(index); }
}
