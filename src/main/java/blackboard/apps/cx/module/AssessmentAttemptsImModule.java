package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ResultMetadata;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.qti.results.ResultObjects;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.assessment.AssessmentAttemptXmlLoader;
import blackboard.persist.qti.results.ResultObjectDbPersister;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AssessmentAttemptsImModule extends ImModule
{
  /**
   * Set at the start of each doImport and used by importResultObject, so an instance handles one
   * import at a time.
   */
  private ResultObjectDbPersister _persister;
  /**
   * Maps each result object's package Id to its persisted Id so children can find the new Id of
   * their container. It spans every file handled by this instance.
   */
  private final Map<Id, Id> _idMap = new HashMap<Id, Id>();
  
  public AssessmentAttemptsImModule(CxPackageProps cxPackageProps, 
                                    CxControl cxControl, 
                                    Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * 
   * @return AssessmentAttemptXmlLoader
   * @throws PersistenceException
   */
  private AssessmentAttemptXmlLoader getXmlLoader() throws PersistenceException
  {
    BbPersistenceManager xmlPm = _cxControl.getXmlPm();
    return (AssessmentAttemptXmlLoader)xmlPm.getLoader("AssessmentAttemptXmlLoader");
  }

  /**
   * 
   * @return ResultObjectDbPersister
   * @throws PersistenceException
   */
  private ResultObjectDbPersister getDbPersister() throws PersistenceException
  {
    BbPersistenceManager dbPm = _cxControl.getDbPm();
    return (ResultObjectDbPersister)dbPm.getPersister("ResultObjectDbPersister");
  }
  
  /**
   * 
   * @param dataType
   * @param key
   * @return Id
   * @throws PersistenceException 
   */
  private Id generateId(DataType dataType, String key) throws PersistenceException
  {
    return _cxControl.getXmlPm().generateId(dataType, key);
  }
  
  /**
   * 
   * @param key
   * @return Id
   * @throws PersistenceException
   */
  private Id generateResultObjectId(String key) throws PersistenceException
  {
    return generateId(ResultObject.DATA_TYPE, key);
  }
  
  /**
   * 
   * @param key
   * @return Id
   * @throws PersistenceException
   */
  private Id generateAsiObjectId(String key) throws PersistenceException
  {
    return generateId(AsiObject.DATA_TYPE, key);
  }

  /**
   * @param oldId
   *          The id of the ResultObject before the import
   * @param id
   *          The id of the ResultObject after the import
   */
  private void mapId(Id oldId, Id id)
  {
    _idMap.put(oldId, id);
  }

  /**
   * @param oldContainerId
   *          The original container id from the package file
   * @return The id to which oldContainerId was mapped to during the import
   */
  private Id getMappedId(Id oldContainerId)
  {
    return _idMap.get(oldContainerId);
  }

  /**
   * Resolve a ResultObject's external ASI Object Id into an internal Id
   * 
   * @param resultObject
   *          The ResultObject to resolve
   * @throws PersistenceException
   */
  private void resolveAsiObjectId(ResultObject resultObject)
      throws PersistenceException
  {
    ResultMetadata resultMetadata = resultObject.getMetadata();
    // The metadata holds the ASI object's Id as an external string from the package; it is turned
    // back into an Id so the dependency can be resolved.
    Id oldAsiObjectId = generateAsiObjectId(resultMetadata.getBbmdAsiObjectId());
    Id newAsiObjectId = _cxControl.processDependency(oldAsiObjectId);

    // An attempt cannot be stored without its assessment, so an unresolved or unset ASI Id aborts
    // the whole import for this entry, not just this record.
    if (newAsiObjectId != null && newAsiObjectId.isSet())
    {
      resultObject.setAsiObjectId(newAsiObjectId);
      // The metadata string is rewritten too, so it keeps matching the resolved Id.
      resultMetadata.setBbmdAsiObjectId(newAsiObjectId.toExternalString());
    }
    else
    {
      // throw exception
      String msg = CxUtil.getBundle()
          .getString("asmtattemptimmodule.asi.notimported");
      throw new PersistenceException(msg);
    }
  }

  /**
   * Map a ResultObject's Container Id to the internal Id
   * 
   * @param resultObject
   *          The ResultObject to resolve
   */
  private void resolveContainerId(ResultObject resultObject)
  {
    Id oldContainerId = resultObject.getContainerId();
    // A null container marks a top-level result object. A container that was never mapped, for
    // example because the child comes before its parent, is set to null.
    if (oldContainerId != null)
    {
      Id newContainerId = getMappedId(oldContainerId);
      resultObject.setContainerId(newContainerId);
    }
  }

  /**
   * Persist a ResultObject
   * 
   * @param resultObject
   *          The result object to persist
   * @throws PersistenceException
   * @throws ValidationException
   */
  private void importResultObject(ResultObject resultObject)
      throws PersistenceException, ValidationException
  {
    resolveAsiObjectId(resultObject);
    resolveContainerId(resultObject);

    // Read before persisting, because persist may assign the object a new Id.
    Id oldId = resultObject.getId();

    _persister.persist(resultObject, _cxControl.getConnection());

    // Map the old Id to the new Id
    mapId(oldId, resultObject.getId());
  }

  private void importAssessmentResult(AssessmentResult assessmentResult)
      throws PersistenceException, ValidationException
  {
    // The flattened array must list each container before its contents; otherwise
    // resolveContainerId finds no mapping for the children.
    ResultObject[] flattenedResultObjects = ResultObjects.flatten(assessmentResult, _courseId, null);

    for (int i = 0; i < flattenedResultObjects.length; i++)
    {
      // The first failure propagates and stops the rest of this file and every later file in the
      // entry.
      importResultObject(flattenedResultObjects[i]);
    }
  }

  /**
   * Import the assessment results contained in the entry's files
   */
  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      AssessmentAttemptXmlLoader loader = getXmlLoader();
      _persister = getDbPersister();
      
      for(Iterator<File> files = entry.getFiles(); files.hasNext();)
      {
        File assessmentResultFile = files.next();
        // The input stream is not closed here.
        AssessmentResult assessmentResult = loader.load(new FileInputStream(assessmentResultFile));
        ResultMetadata resultMetadata = assessmentResult.getMetadata();
        // The Id is derived from the metadata key before import, because importing replaces the
        // ids inside the result.
        Id oldId = generateResultObjectId(resultMetadata.getBbmdResultObjectId());
        
        importAssessmentResult(assessmentResult);
        
        // Read after import, so this is the persisted Id of the top-level result object.
        Id newId = assessmentResult.getResultObject().getId();
        
        _cxControl.getContext().registerReference(oldId, newId);
      }
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "asmtattemptimmodule.persist.record.error");
    }
  }
}
