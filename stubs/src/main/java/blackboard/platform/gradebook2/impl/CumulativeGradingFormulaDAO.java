// Stand-in for the host's grading formula store access: grading formula rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.platform.gradebook2.CumulativeGradingFormula;

public class CumulativeGradingFormulaDAO extends StoreDAO<CumulativeGradingFormula>
{
    private static final CumulativeGradingFormulaDAO INSTANCE = new CumulativeGradingFormulaDAO();

    private CumulativeGradingFormulaDAO()
    {
        super(CumulativeGradingFormula.class);
    }

    public static CumulativeGradingFormulaDAO get()
    {
        return INSTANCE;
    }
}
