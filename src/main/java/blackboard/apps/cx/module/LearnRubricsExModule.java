package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.rubric.Rubric;

import java.util.List;

/**
 * Class: LearnRubricsExModule
 *
 */
public class LearnRubricsExModule extends ExModule
{
  /**
   * Constructor.
   *
   * @param cxPackage The CxManifest Package Manager
   * @param cxControl The Export Utility
   */
  public LearnRubricsExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   *  Add the rubrics of the course to the package
   * @param o List of Rubrics to package
   * @return The package entry for the rubrics
   */
  public PackageEntry doExport(Object o)
  {
    PackageEntry returnPE = null;

    try
    {
      List<Rubric> lstRubics = (List<Rubric>)o;
      // Returns null when setLearnRubrics throws, and the error is logged.
      returnPE = _cxPackage.setLearnRubrics(lstRubics);
    }
    catch(Exception exc)
    {
      _cxControl.logError(exc,"learnrubricsexmodle.persist.error");
    }

    return returnPE;
  }
}
