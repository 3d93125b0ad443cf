package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.rubric.RubricDefinitionManager;
import blackboard.platform.rubric.common.RubricDefinition;

import java.util.List;

/**
 * Class: LearnRubricsImModule
 *
 */
public class LearnRubricsImModule extends ImModule
{
  /**
   *  Constructor
   * @param cxPackageProps The content package handler
   * @param cxControl The import wrapper
   * @param courseId The Course Id to be importing into
   */
  public LearnRubricsImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Creates each rubric in the course and registers its new Id
   * @param pe Package entry holding the list of rubric definitions
   */
  public void doImport(PackageEntry pe)
  {
    // Each rubric has its own try, so one failed rubric does not stop the rest.
    List<RubricDefinition> list = (List<RubricDefinition>) pe.getObj();

    for( RubricDefinition rubricDef : list )
    {
      try
      {
        rubricDef.getRubric().setCourseId(_courseId);
        // The Id is read before createRubric because creation replaces it; the old and new pair is
        // what later imports resolve through.
        Id learnRubricIdBefore =  rubricDef.getRubric().getId();
        RubricDefinitionManager.getInstance().createRubric(rubricDef);
        Id learnRubricIdAfter = rubricDef.getRubric().getId();
        _cxControl.getContext().registerReference( learnRubricIdBefore, learnRubricIdAfter );
      }
      catch(PersistenceException ex)
      {
        _cxControl.logError(ex, "learnrubricsimmodule.persist.error", rubricDef.getRubric().getTitle( ));
      }
     }
  }
}
