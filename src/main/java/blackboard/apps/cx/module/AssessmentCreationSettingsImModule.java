/*
 * Imports assessment creation settings from a package entry. Each setting's assessment id is
 * remapped to the id resolved in the target course, and only settings whose assessment resolved
 * are persisted. One persister and one connection serve the whole list. Any exception stops the
 * remaining items and is logged.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.assessment.AssessmentCreationSettingsDbPersister;

import java.sql.Connection;
import java.util.List;

public class AssessmentCreationSettingsImModule extends ImModule
{
  public AssessmentCreationSettingsImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      List<AssessmentCreationSettings> list = (List<AssessmentCreationSettings>)entry.getObj();

      BbPersistenceManager bbPm = _cxControl.getDbPm();
      AssessmentCreationSettingsDbPersister persister = (AssessmentCreationSettingsDbPersister)bbPm.getPersister("AssessmentCreationSettingsDbPersister");
      Connection con = _cxControl.getConnection();
      
      for(int i = 0, iMax = list.size(); i < iMax; i++)
      {
        AssessmentCreationSettings acs = list.get(i);
        Id qtiAsiId = _cxControl.processDependency(acs.getQtiAssessmentId());
        // A setting whose assessment did not resolve to a set id is skipped without a log entry,
        // so no stored setting points at an assessment that is absent from the course.
        if (qtiAsiId != null && qtiAsiId.isSet())
        {
          acs.setQtiAssessmentId(qtiAsiId);
          persister.persist(acs, con);
        }
      }
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "assessmentcreationsettingsimmodule.persist.error");
    }
  }
}
