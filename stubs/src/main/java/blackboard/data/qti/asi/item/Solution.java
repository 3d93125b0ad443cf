// Stand-in for the host's QTI solution of an item feedback: its solution materials.
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;

public class Solution extends BbObject
{
    public SolutionMaterial[] getSolutionMaterials() { return AsiObjects.<SolutionMaterial>listOf(_bbAttributes, "SolutionMaterials").toArray(new SolutionMaterial[0]); }
}
