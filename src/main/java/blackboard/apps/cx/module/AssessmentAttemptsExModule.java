/*
 * Exports assessment attempts into a package. For each result, it loads the stored result tree
 * under the result wrapper's id and drops objects whose assessment object has no exported id. It
 * then rebuilds the tree and adds it as an XML document named by the wrapper's external id. A
 * failing attempt is logged and skipped, and the others still export.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ResultMetadata;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.qti.results.ResultObjects;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlContainer;
import blackboard.persist.assessment.AssessmentAttemptXmlPersister;
import blackboard.persist.qti.results.ResultObjectDbLoader;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class AssessmentAttemptsExModule extends ExModule {

   public AssessmentAttemptsExModule(CxPackage cxPackage, CxControl cxControl) {
      super(cxPackage, cxControl);
   }

   @Override
   public PackageEntry doExport(Object object) {
      // The unchecked cast means the argument must be a List of AssessmentResult.
      return doExport((List) object);
   }

   @SuppressWarnings("unchecked")
   public PackageEntry doExport(List<AssessmentResult> assessmentResults) {
      try {
         PackageEntry entry = _cxPackage.addAssessmentAttempts();
         addAttemptAttachments(assessmentResults, entry);
         return entry;
      } catch (Exception e) {
         _cxControl.logError(e, "asmtattemptexmodule.persist.record.error");
         return null;
      }
   }

   private void addAttemptAttachments(List<AssessmentResult> assessmentResults, PackageEntry entry) {
      for (Iterator<AssessmentResult> i = assessmentResults.iterator(); i.hasNext();) {
         addAttemptAttachment(i.next(), entry);
      }
   }

   private void addAttemptAttachment(AssessmentResult assessmentResult, PackageEntry entry) {
      try {
         ResultObject wrapper = assessmentResult.getResultWrapper();
         // The caller's result is replaced by one rebuilt from the database, so the exported tree
         // reflects stored data.
         assessmentResult = treeify(wrapper);
         Document doc = persistToXml(assessmentResult);
         String filePath = wrapper.getId().toExternalString();
         entry.addDocument(filePath, doc);
      } catch (Exception e) {
         _cxControl.logError(e, "asmtattemptexmodule.persist.record.error");
         _cxControl.logDebug("asmtattemptexmodule.persist.record.detailed.error", entry.getExternalIdentifier());
      }
   }

   private AssessmentResult treeify(ResultObject wrapper) throws Exception {
      ResultObjectDbLoader loader = getResultObjectDbLoader();
      // A depth of Integer.MAX_VALUE loads every descendant of the wrapper.
      List<ResultObject> list = loader.loadResultObjectsByAncestorIdToDepth(wrapper.getId(), Integer.MAX_VALUE,
            _cxControl.getConnection());
      resolveAsiObjectIds(list, _cxControl.getContext());
      ResultObject[] resultObjects = list.toArray(new ResultObject[0]);
      return ResultObjects.treeify(resultObjects);
   }

   /**
    * Translates each result's assessment object id into its exported id and copies it into the
    * metadata as an external string. Results whose object has no mapping are removed through the
    * iterator, so treeify never sees them.
    */
   private void resolveAsiObjectIds(List<ResultObject> list, PersistenceContext context) {
      for (Iterator<ResultObject> i = list.iterator(); i.hasNext();) {
         ResultObject resultObject = i.next();
         Id mappedId = context.mapId(resultObject.getAsiObjectId(), _cxControl.getXmlPm()
               .getContainer());
         if (mappedId != null) {
            resultObject.setAsiObjectId(mappedId);
            ResultMetadata resultMetadata = resultObject.getMetadata();
            resultMetadata.setBbmdAsiObjectId(mappedId.toExternalString());
         } else {
            i.remove();
         }
      }
   }

   private Document persistToXml(AssessmentResult assessmentResult) throws PersistenceException {
      Document doc = XmlUtil.buildDocument();
      AssessmentAttemptXmlPersister persister = getAssessmentAttemptXmlPersister();
      doc.appendChild(persister.persist(assessmentResult, doc));
      return doc;
   }

   private ResultObjectDbLoader getResultObjectDbLoader() throws PersistenceException {
      BbPersistenceManager pm = _cxControl.getDbPm();
      return (ResultObjectDbLoader) pm.getLoader("ResultObjectDbLoader");
   }

   private AssessmentAttemptXmlPersister getAssessmentAttemptXmlPersister()
         throws PersistenceException {
      BbPersistenceManager pm = _cxControl.getXmlPm();
      return (AssessmentAttemptXmlPersister) pm.getPersister(
            "AssessmentAttemptXmlPersister", XmlContainer.BB6X_APPVERSION);
   }

}
