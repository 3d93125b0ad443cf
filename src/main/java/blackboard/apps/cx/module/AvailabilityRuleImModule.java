package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbPersister;
import blackboard.persist.content.avlrule.ACLUserPredicateDbPersister;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;

import java.util.Iterator;
import java.util.List;

/**
 *  AvailabilityRuleImModule is used for importing AvailabilityRule objects from a package. It
 * takes a PackageEntry (containing the AvailabilityRule object) and uses the CxControl to
 * persist the object into the database with an xid and new database id.
 */
public class AvailabilityRuleImModule extends ImModule
{
  /**
   * the operation being performed by the module
   */
  private final CxConfig.Operation _operation;

  /**
   *  Constructs an AvailabilityRuleImModule for the passed in CxControl
   *
   * @param props the properties of the package being imported
   * @param cxControl the CxControl being used to restore the course or community.
   *
   * @param courseId the course/gradebook id to which the records are being imported
   */
  public AvailabilityRuleImModule(CxPackageProps props, CxControl cxControl, Id courseId)
  {
    // Without an operation argument the module behaves as a restore, so user predicates are
    // imported too.
    this(props, cxControl, courseId, CxConfig.Operation.RESTORE);
  }

  /**
   *  Constructs an AvailabilityRuleImModule for the passed in CxControl and the Operation.
   *
   * @param props the properties of the package being imported
   * @param cxControl the CxControl being used to restore the course or community.
   * @param courseId the course/gradebook id to which the records are being imported
   * @param operation the operation being performed by the module.
   */
  public AvailabilityRuleImModule(CxPackageProps props, CxControl cxControl, Id courseId, CxConfig.Operation operation)
  {
    super(props, cxControl, courseId);
    _operation = operation;
  }

  /**
   *  Imports the AvailabilityRule object in the PackageEntry.
   *
   * @param entry the entry into the package to import.
   */
  public void doImport(PackageEntry entry)
  {
    AvailabilityRule obj = null;
    try
    {
      // Retrieve the object, as well as the db persistence manager
      obj = (AvailabilityRule) entry.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      // The rule's content id is remapped to the id already assigned in this import. If that
      // content was never imported, the result is unset and the rule is skipped without error.
      obj.setContentId(_cxControl.processDependency(obj.getContentId()));
      if (!obj.getContentId().isSet())
      {
        return;
      }
      // Get the persister
      AvailabilityRuleDbPersister persister = (AvailabilityRuleDbPersister)bbPm.getPersister("AvailabilityRuleDbPersister"); //$NON-NLS-1$
      // Perist the object to the DB and register the new id with the context
      Id idBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier());
      persister.persist(obj, _cxControl.getConnection());
      _cxControl.getContext().registerReference(idBefore, obj.getId());

      AvailabilityCriteriaDbPersister acPersister = (AvailabilityCriteriaDbPersister)bbPm.getPersister("AvailabilityCriteriaDbPersister"); //$NON-NLS-1$
      ACLGroupPredicateDbPersister groupPredPersister = (ACLGroupPredicateDbPersister)bbPm.getPersister("ACLGroupPredicateDbPersister"); //$NON-NLS-1$
      ACLUserPredicateDbPersister userPredPersister = (ACLUserPredicateDbPersister)bbPm.getPersister("ACLUserPredicateDbPersister"); //$NON-NLS-1$

      // persist each of the criteria of the rule
      for(Iterator<AvailabilityCriteria> critItr = obj.getAvailabilityCriteria().iterator(); critItr.hasNext(); )
      {
        AvailabilityCriteria avlCrit = critItr.next();
        // Each criterion needs the rule's new database id, which only exists after the rule was
        // persisted above.
        avlCrit.setRuleId(obj.getId());
        if(avlCrit instanceof ACLCriteria)
        {
          ACLCriteria aclCrit = (ACLCriteria) avlCrit;
        	// The criterion is persisted before its predicates because each predicate takes the
        	// criterion's freshly assigned id.
        	acPersister.persist(avlCrit, _cxControl.getConnection());
        	// persist group predicates
        	for(Iterator<ACLGroupPredicate> gpItr = aclCrit.getGroupPredicates().iterator(); gpItr.hasNext(); )
        	{
        	  ACLGroupPredicate gp = gpItr.next();
        	  gp.setCriteriaId(aclCrit.getId());
        	  // Group predicates whose group did not map to an imported group are dropped one by
        	  // one. The criterion itself is still kept.
        	  gp.setGroupId(_cxControl.processDependency(gp.getGroupId()));
        	  if (gp.getGroupId().isSet())
        	  {
        		groupPredPersister.persist(gp, _cxControl.getConnection());
        	  }
            }
          // for restore operations, we persist the user predicates as well
          if(_operation == CxConfig.Operation.RESTORE)
          {
            List<ACLUserPredicate> aclUserPredicate = aclCrit.getUserPredicates();
            if(null != aclUserPredicate)
            {
              for(Iterator<ACLUserPredicate> upItr = aclUserPredicate.iterator(); upItr.hasNext(); )
              {
            	  ACLUserPredicate up = upItr.next();
            	  up.setCriteriaId(aclCrit.getId());
            	  // User predicates whose user did not resolve in this import are skipped rather
            	  // than persisted with an unset id.
            	  up.setUserId(_cxControl.processDependency(up.getUserId()));
            	  if (up.getUserId().isSet())
            	  {
            		userPredPersister.persist(up, _cxControl.getConnection());
            	  }
              }
            }
          }
        }
        else if(avlCrit instanceof DateRangeCriteria)
        {
          acPersister.persist(avlCrit, _cxControl.getConnection());
        }
        else if (avlCrit instanceof ContentReviewedCriteria)
        {
          ContentReviewedCriteria crCrit = (ContentReviewedCriteria) avlCrit;
          // The reviewed content id is remapped, but unlike the rule's own content id it is
          // persisted even if it comes back unset.
          crCrit.setReviewedContentId(_cxControl.processDependency(crCrit.getReviewedContentId()));
          acPersister.persist(avlCrit, _cxControl.getConnection());
        }
        else if (avlCrit instanceof GradeCompletedCriteria)
        {
          GradeCompletedCriteria gcCrit = (GradeCompletedCriteria) avlCrit;
          // The outcome definition id is remapped and persisted without checking that it resolved.
          gcCrit.setOutcomeDefinitionId(_cxControl.processDependency(gcCrit.getOutcomeDefinitionId()));
          acPersister.persist(avlCrit, _cxControl.getConnection());
        }
      }
    }
    catch(Exception e)
    {
      // log appropriate message
      if(obj != null)
      {
        String[] args = { obj.getTitle() };
        _cxControl.logError(e, "avlruleimmodule.persist.error", args); //$NON-NLS-1$
      }
      else
      {
        _cxControl.logError(e, "avlruleimmodule.persist.record.error"); //$NON-NLS-1$
      }
    }
  }
}
