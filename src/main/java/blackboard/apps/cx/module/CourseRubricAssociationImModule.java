/*
 * Imports course rubric associations from a package entry. Each association's rubric and gradebook
 * ids are rebuilt as XML ids and mapped through the control's dependency processing to ids in the
 * target course. An association is persisted only when both mapped ids are present; otherwise a
 * warning names the original ids. A failure on one association is logged and the loop moves on,
 * while a failure getting the persister is logged once.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import blackboard.persist.rubric.CourseRubricAssociationDbPersister;

import java.util.List;

public  class CourseRubricAssociationImModule extends ImModule
{
  public CourseRubricAssociationImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
   */
  @Override
  public void doImport(PackageEntry entry)
  {
    // The cast runs before the try, so an exception here leaves the method instead of being
    // logged.
    List<CourseRubricAssociation> lstCRAssociations = (List<CourseRubricAssociation>) entry.getObj();

    try
    {
      CourseRubricAssociationDbPersister craPersister = (CourseRubricAssociationDbPersister) _cxControl
          .getDbPm().getPersister("CourseRubricAssociationDbPersister");

      Id origRubricId, origGbId;
      for (CourseRubricAssociation association : lstCRAssociations)
      {
        try
        {
          // The original ids are kept because updateMappingIds changes this same object, so
          // afterwards its getters return the mapped ids or null, and the warning needs the
          // packaged values.
          origRubricId = association.getRubricId();
          origGbId = association.getGradebookId();

          CourseRubricAssociation newCRA = updateMappingIds(association);

          // toNewId gives null for an invalid id, so a null on either side means that side could
          // not be mapped and nothing is stored.
          if (newCRA.getGradebookId() != null && newCRA.getRubricId() != null)
          {
            craPersister.persist(newCRA);
          } else
          {
            // warning could not find rubric or fd
            _cxControl.logWarning("learnrubricassociationimmodule.mapping.not.found", 
                origRubricId.getExternalString(), origGbId.getExternalString());
          }
        } catch (Exception e)
        {
          _cxControl.logError(e, "learnrubricassociationimmodule.persist.error");
        }
      }
    }
    // catch any exception from creating the CourseRubricAssociationDbPersister
    catch (Exception e)
    {
      _cxControl.logError(e, "learnrubricassociationimmodule.persist.error");
    }
  }

  /**
   * Mutates and returns the instance it is given. A null rubric or gradebook id throws here, and
   * the caller's per-association catch logs it.
   */
  private CourseRubricAssociation updateMappingIds(CourseRubricAssociation associationIn) throws PersistenceException
  {
     
    CourseRubricAssociation updatedCRA = associationIn;
    Id learnRubricId = XmlId.generateId(Rubric.DATA_TYPE, updatedCRA.getRubricId().getExternalString());
    Id outcomeDefinitionId = XmlId.generateId(OutcomeDefinition.DATA_TYPE, updatedCRA.getGradebookId().getExternalString());
    updatedCRA.setGradebookId(toNewId(outcomeDefinitionId));
    updatedCRA.setRubricId(toNewId(learnRubricId));
      
    return updatedCRA;
  }

  private Id toNewId(Id oldId)
  {
    if (!Id.isValid(oldId))
    {
      return null;
    }

    return _cxControl.processDependency(oldId);
  }
}
