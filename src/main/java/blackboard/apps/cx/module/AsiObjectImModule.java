/*
 * Imports one packaged assessment, pool or survey into a course. doImport flattens the assessment
 * into an array of ASI objects. It treats the first element as the root and looks up each later
 * element's container in a local old-to-new id map, so containers must come before their children.
 * Each object is persisted, and its ids are registered with the shared context. Question blocks
 * whose questions have no new id yet are queued in missingQuestions, and addMissingBlockEntries
 * fills them in on a later pass. For items, copyQuestionFiles and its helpers walk the
 * presentation and feedback structure and copy attached files through importFile, reading the
 * current object from the _asiObj and presentationFlowBlock fields.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apis.assessment.AssessmentFileWrapper;
import blackboard.apis.assessment.AssessmentWrapper;
import blackboard.apis.assessment.QuestionBlockWrapper;
import blackboard.apis.assessment.SectionWrapper;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.common.MaterialFlowBlock;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.item.ItemFeedback;
import blackboard.data.qti.asi.item.RenderChoice;
import blackboard.data.qti.asi.item.ResponseFlowBlock;
import blackboard.data.qti.asi.item.ResponseFlowStructure;
import blackboard.data.qti.asi.item.ResponseLabel;
import blackboard.data.qti.asi.item.ResponseLabelFlowBlock;
import blackboard.data.qti.asi.item.ResponseLid;
import blackboard.data.qti.asi.item.Solution;
import blackboard.data.qti.asi.item.SolutionMaterial;
import blackboard.data.qti.asi.sao.SelectionOrdering;
import blackboard.data.qti.asi.sao.SourceBankReference;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.qti.asi.AsiObjectManager;
import blackboard.persist.qti.asi.AsiObjectManagerFactory;
import blackboard.util.BbQtiXmlUtil;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsiObjectImModule extends ImModule {

   /**
    * Object currently being handled by doImport's loop; copyQuestionFiles and generateId read it,
    * so it must be assigned before either is called.
    */
   private AsiObject _asiObj;
   /**
    * Presentation flow block of the current item, set by copyQuestionFiles and read by the
    * per-question-type copy methods, which therefore only see the right block when called from
    * copyQuestionFiles.
    */
   private ResponseFlowBlock presentationFlowBlock;

   /**
    * Question blocks persisted with some questions still unresolved; doImport adds to it across
    * entries and addMissingBlockEntries walks it.
    */
   private final List<MissingQuestionsInBlockHolder> missingQuestions = new ArrayList<MissingQuestionsInBlockHolder>();

   /**
    * Pairs a persisted block's new id with the package-side ids of its unresolved questions, the
    * number of questions the block should present, and the parent assessment title used in error
    * messages.
    */
   private class MissingQuestionsInBlockHolder {

      public Id blockId;
      public List<Id> originalQuestionIds;
      public int numberOfQuestions;
      public String title;

      public MissingQuestionsInBlockHolder(Id bId, List<Id> qIds, int num, String t) {
         this.blockId = bId;
         this.originalQuestionIds = qIds;
         this.numberOfQuestions = num;
         this.title = t;
      }
   }

   public AsiObjectImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
      super(cxPackageProps, cxControl, courseId);
   }

   /**
    * Every exception is caught and logged here, so a failure partway through leaves the objects
    * persisted so far in place and does not propagate to the caller.
    */
   @Override
   public void doImport(PackageEntry entry) {
      Assessment obj = null;
      try {
         obj = (Assessment) entry.getObj();
         CxConfig.Area area = null;
         AsiObject wrapper = obj.getAsiWrapper();
         // A wrapper is built on demand so that its metadata can decide which configuration area
         // the assessment belongs to.
         if (wrapper == null)
            wrapper = AsiObjects.createAsiWrapper(obj, _courseId);
         AsiMetadata.BbmdAssessmentType asmtType = wrapper.getMetadata().getBbmdAssessmentType();
         // Anything that is neither a pool nor a test, including a missing type, is handled as a
         // survey.
         if (asmtType == AsiMetadata.BbmdAssessmentType.POOL)
            area = CxConfig.Area.POOL;
         else if (asmtType == AsiMetadata.BbmdAssessmentType.TEST)
            area = CxConfig.Area.TEST;
         else
            area = CxConfig.Area.SURVEY;
         // The include check uses the wrapper's external id, so per-object selections in the
         // configuration match by that id.
         if (!_cxControl.getCxConfig().shouldInclude(area, wrapper.getId().toExternalString()))
            return;

         // Collects the outcome of rewriting content-system links; processCsLinkStatus records it
         // against each persisted object id.
         CSResultSet resultSet = new CSResultSet(_courseId, null, obj.getTitle(),
               "cx.import.copy.link.component.name.assessment");

         // Rewrites embedded content-system file locations in the description and the instructions
         // to their restored locations, using the ids already processed for this package in idMap.
         if (_cxControl.getCanParseVtbeForCsLinks()) {
            AssessmentWrapper _assessmentWrapper = AssessmentWrapper.createWrapper(obj);
            Map<String, String> idMap = _cxPackageProps.getProcessedXythosIds();

            if (StringUtil.notEmpty(_assessmentWrapper.getDescription())) {
               String vtbText = _assessmentWrapper.getDescription().getText();
               if (CSFileArchiver.containsXythosLocations(vtbText)) {
                  String newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText,
                        _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(),
                        area.toLowerString(), idMap, _cxPackageProps.getCourse(), resultSet);
                  _assessmentWrapper.setDescription(new FormattedText(newObjBody,
                        _assessmentWrapper.getDescription().getType()));
               }
            }

            String vtbText = "";
            if (StringUtil.notEmpty(_assessmentWrapper.getInstructions())) {
               vtbText = _assessmentWrapper.getInstructions().getText();
               if (CSFileArchiver.containsXythosLocations(vtbText)) {
                  String newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText,
                        _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(),
                        area.toLowerString(), idMap, _cxPackageProps.getCourse(), resultSet);
                  _assessmentWrapper.setInstructions(new FormattedText(newObjBody,
                        _assessmentWrapper.getInstructions().getType()));
               }
            }
         }

         BbPersistenceManager bbPm = _cxControl.getDbPm();
         AsiObjectManager manager = AsiObjectManagerFactory.getInstance();

         CourseDbLoader loader = (CourseDbLoader) bbPm.getLoader("CourseDbLoader");
         Course course = loader.loadById(_courseId, _cxControl.getConnection());
         // The course's string course id, rather than its Id, is what question files are written
         // under.
         String courseStringId = course.getCourseId();

         boolean isImportingAlignments = _cxControl.getCxConfig().shouldInclude(CxConfig.Area.ALIGNMENTS);

         // Flattening with UNSET_ID as the parent leaves the root without a container; later
         // elements carry package-side container ids that are translated below.
         AsiObject[] flattenAsiObj = AsiObjects.flatten(obj, _courseId, Id.UNSET_ID);
         // Maps package-side ids to new ids. It is keyed by both the object id and the metadata
         // object id, so a child's container id resolves whichever form it uses.
         Map<Id, Id> map = new HashMap<Id, Id>();
         for (int cnt = 0; cnt < flattenAsiObj.length; cnt++) {
            List<Id> questionBlockQuestionIds = null;
            List<Id> missingQuestionIds = null;
            int desiredNumberOfQuestions = 0;
            boolean isQuestionBlock = false;
            _asiObj = flattenAsiObj[cnt];
            _asiObj.setCourseId(_courseId);
            AsiMetadata asiMetadata = _asiObj.getMetadata();

            if (_cxPackageProps.areContentsProtected()) {
               asiMetadata.setBbmdIsFromCartridge(true);
            }

            // A random block draws from a pool, and only the first selection's bank reference is
            // read. The reference is rewritten to the pool's id in this course; if the pool has no
            // mapping yet, an error is logged and the block keeps the package reference.
            if (asiMetadata.getBbmdAsiType() == AsiMetadata.BbmdAsiType.SECTION
                  && asiMetadata.getBbmdSectionType() == AsiMetadata.BbmdSectionType.RANDOM_BLOCK) {
               Section section = (Section) _asiObj.getData();
               SelectionOrdering sao = section.getSelectionOrdering();
               if (null != sao) {
                  SourceBankReference sourceBankReference = sao.getSelection(0).getSourceBankReference();
                  Id id = _cxControl.getXmlPm().generateId(AsiObject.DATA_TYPE,
                        sourceBankReference.getValue());
                  // A reference that yields no set id is left untouched and no error is logged.
                  if (null != id && id.isSet()) {
                     Id newId = _cxControl.processDependency(id);
                     if (null != newId && newId.isSet()) {
                        sourceBankReference.setValue(newId.toExternalString());
                        _asiObj.setObjectBankId(newId);
                     } else {
                        _cxControl.logError("asiobjectimmodule.randomblock.error", obj.getTitle());
                     }
                  }
               }
            } else if (asiMetadata.getBbmdAsiType() == AsiMetadata.BbmdAsiType.SECTION
                  && asiMetadata.getBbmdSectionType() == AsiMetadata.BbmdSectionType.QUESTION_BLOCK) {
               // Each question id in a block is mapped to its new id, and unmapped ids are set
               // aside. Example: ids q1, q2, q3 where only q2 is already imported gives a block
               // persisted with q2 alone, while q1 and q3 are queued with the desired count.
               isQuestionBlock = true;
               Section section = (Section) _asiObj.getData();
               QuestionBlockWrapper qbw = (QuestionBlockWrapper) QuestionBlockWrapper.createWrapper(section);
               desiredNumberOfQuestions = qbw.getNumberOfQuestions();
               List<String> ids = qbw.getQuestionIdsAsString();
               if (ids != null) {
                  questionBlockQuestionIds = new ArrayList<Id>();
                  for (String id : ids) {
                     Id oldId = _cxControl.getXmlPm().generateId(AsiObject.DATA_TYPE, id);
                     Id newId = _cxControl.processDependency(oldId);
                     if (null != newId && newId.isSet()) {
                        questionBlockQuestionIds.add(newId);
                     } else {
                        // no mapping yet; keep the old id so the block
                        // can be repaired later
                        if (missingQuestionIds == null) {
                           missingQuestionIds = new ArrayList<Id>();
                        }
                        missingQuestionIds.add(oldId);
                     }
                  }

                  // When the block lists no ids, questionBlockQuestionIds stays null and is passed
                  // to persistQuestionBlock as null.
                  qbw.setQuestionIds(questionBlockQuestionIds);
               }
            } else if (asiMetadata.getBbmdAsiType() == AsiMetadata.BbmdAsiType.ITEM) {
               // Relies on _asiObj having been set to this item above.
               copyQuestionFiles(entry, courseStringId);
            }

            // Ids are captured before persisting because persisting gives _asiObj its new id.
            Id asiObjIdBefore = _asiObj.getId();
            Id metadataIdBefore = null;
            String bbmdAsiObjectId = asiMetadata.getBbmdAsiObjectId();
            if (StringUtil.notEmpty(bbmdAsiObjectId)) {
               metadataIdBefore = generateId(bbmdAsiObjectId);
            }
            Id extIdBefore = null;
            // The root registers under the entry's external identifier. Later objects register
            // under their metadata id, if any, and get their container id translated through map;
            // a container missing from map yields null.
            if (cnt == 0) {
               extIdBefore = generateId(entry.getExternalIdentifier());
            } else {
               _asiObj.setContainerId(map.get(_asiObj.getContainerId()));
               if (metadataIdBefore != null)
                  extIdBefore = metadataIdBefore;
            }

            // When alignments are imported, assessments and items are flagged so that their extra
            // QTI data is kept on persist.
            if (isImportingAlignments) {
               AsiMetadata.BbmdAsiType type = _asiObj.getMetadata().getBbmdAsiType();
               if (type == AsiMetadata.BbmdAsiType.ASSESSMENT || type == AsiMetadata.BbmdAsiType.ITEM) {
                  _asiObj.setQtiExtraDataRequired(true);
               }
            }

            if (isQuestionBlock) {
               manager.persistQuestionBlock(_asiObj, questionBlockQuestionIds,
                     _cxControl.getConnection());
            } else {
               manager.persistAsiObject(_asiObj, _cxControl.getConnection());
            }

            Id idAfter = _asiObj.getId();

            // register the block for re-processing as not all
            // questions were restored in this pass
            if (isQuestionBlock && missingQuestionIds != null && missingQuestionIds.size() > 0) {
               missingQuestions.add(new MissingQuestionsInBlockHolder(idAfter, missingQuestionIds,
                     desiredNumberOfQuestions, obj.getTitle()));
            }

            map.put(asiObjIdBefore, idAfter);
            if (metadataIdBefore != null) {
               map.put(metadataIdBefore, idAfter);
            }
            if (extIdBefore != null) {
               _cxControl.getContext().registerReference(extIdBefore, idAfter);
            }
            // The root is also registered under its metadata id, so references to either the entry
            // id or the metadata id resolve to it.
            if (cnt == 0) {
               if (metadataIdBefore != null) {
                  _cxControl.getContext().registerReference(metadataIdBefore, idAfter);
               }
            }
            processCsLinkStatus(resultSet, idAfter);
         }
      } catch (Exception e) {
         if (obj != null)
            _cxControl.logError(e, "asiobjectimmodule.persist.error", obj.getTitle());
         else
            _cxControl.logError(e, "asiobjectimmodule.persist.record.error");
      }
   }

   /**
    * Second pass, meant to run once all entries are imported. It reloads each queued block,
    * appends the questions that now have a mapping to the ids already stored, restores the desired
    * question count and persists the block. Persistence and validation errors are logged per
    * block, so the remaining blocks are still processed.
    */
   public void addMissingBlockEntries() {
      // adds questions that were imported after their question block
      // into that block
      for (MissingQuestionsInBlockHolder holder : missingQuestions) {
         try {
            SectionWrapper sw = SectionWrapper.loadById(holder.blockId);
            if (sw instanceof QuestionBlockWrapper) {
               QuestionBlockWrapper qbw = (QuestionBlockWrapper) sw;
               List<Id> newIds = qbw.getQuestionIds();
               if (newIds == null) {
                  newIds = new ArrayList<Id>();
               }

               for (Id id : holder.originalQuestionIds) {
                  Id newId = _cxControl.processDependency(id);
                  if (null != newId && newId.isSet()) {
                     newIds.add(newId); // we now find that some of our old,
                                        // missing ids do have a new mapping
                  } else {
                     // the question still has no mapping
                     _cxControl.logError("asiobjectimmodule.questionblock.error", holder.title);
                  }
               }
               qbw.setQuestionIds(newIds);
               // The count is set back to the value recorded at import time, after the question
               // list has been replaced.
               qbw.setNumberOfQuestions(holder.numberOfQuestions);
               qbw.persist();
            } else {
               // weird, this is not a question block
               _cxControl.logError("asiobjectimmodule.persist.record.error");
            }
         } catch (PersistenceException e) {
            _cxControl.logError(e, "asiobjectimmodule.persist.record.error");
         } catch (ValidationException e) {
            _cxControl.logError(e, "asiobjectimmodule.persist.record.error");
         }
      }
   }

   /**
    * Handles the attachment on the item's QUESTION_BLOCK, then the answer-side attachments chosen
    * by question type, then all feedback attachments. For pool items, it also clears the
    * extra-credit flag in the metadata before the item is persisted.
    */
   public void copyQuestionFiles(PackageEntry entry, String courseStringId) {
      Item item = (Item) _asiObj.getData();
      presentationFlowBlock = item.getPresentation().getFlowBlock();
      ResponseFlowBlock questionBlock = BbQtiXmlUtil.findResponseFlowBlockByClass(
            presentationFlowBlock, "QUESTION_BLOCK");
      AssessmentFileWrapper sourceFileWrapper = AssessmentFileWrapper.findIn(questionBlock);
      importFile(sourceFileWrapper, entry, courseStringId);

      AsiMetadata.BbmdQuestionType questionType = _asiObj.getMetadata().getBbmdQuestionType();
      if (questionType == AsiMetadata.BbmdQuestionType.MULTIPLE_CHOICE
            || questionType == AsiMetadata.BbmdQuestionType.MULTIPLE_ANSWER
            || questionType == AsiMetadata.BbmdQuestionType.ORDERING
            || questionType == AsiMetadata.BbmdQuestionType.LIKERT_SCALE) {
         copyMultipleChoiceMultipleAnswerOrderingQuestionFiles(entry, courseStringId);
      } else if (questionType == AsiMetadata.BbmdQuestionType.MATCHING) {
         copyMatchingQuestionFiles(entry, courseStringId);
      } else if (questionType == AsiMetadata.BbmdQuestionType.HOTSPOT) {
         ResponseFlowBlock responseBlock = BbQtiXmlUtil.findResponseFlowBlockByClass(
               presentationFlowBlock, "RESPONSE_BLOCK");
         AssessmentFileWrapper hotspotFile = AssessmentFileWrapper.findIn(responseBlock);
         importFile(hotspotFile, entry, courseStringId);
      }
      // pool questions are never imported as extra credit
      if (_asiObj.getMetadata().getBbmdAssessmentType() == AsiMetadata.BbmdAssessmentType.POOL)
         _asiObj.getMetadata().setBbmdIsExtraCredit(Boolean.FALSE);

      copyFeedbackFiles(entry, courseStringId, item.getFeedback());
   }

   /**
    * Takes the response block's first flow structure as the response lid with a choice rendering,
    * and each choice's first flow structure as its label, then copies the attachment of every
    * label; Likert-scale items share this layout.
    */
   public void copyMultipleChoiceMultipleAnswerOrderingQuestionFiles(PackageEntry entry,
         String courseStringId) {
      ResponseFlowBlock responseFlowBlock = BbQtiXmlUtil.findResponseFlowBlockByClass(
            presentationFlowBlock, "RESPONSE_BLOCK");
      ResponseLid lid = (ResponseLid) responseFlowBlock.getFlowStructure(0);
      RenderChoice choice = (RenderChoice) lid.getRendering();
      ResponseLabelFlowBlock[] flowBlocks = choice.getFlowBlocks();
      for (int i = 0; i < flowBlocks.length; i++) {
         ResponseLabel label = (ResponseLabel) flowBlocks[i].getFlowStructure(0);
         AssessmentFileWrapper answerAsmntFile = AssessmentFileWrapper.findIn(label);
         importFile(answerAsmntFile, entry, courseStringId);
      }
   }

   /**
    * For matching items, the left-side entries are the children of RESPONSE_BLOCK and the
    * right-side answers are the children of RIGHT_MATCH_BLOCK; each child is cast to a flow block
    * and its attachment copied.
    */
   public void copyMatchingQuestionFiles(PackageEntry entry, String courseStringId) {
      ResponseFlowBlock leftResponseFlowBlock = BbQtiXmlUtil.findResponseFlowBlockByClass(
            presentationFlowBlock, "RESPONSE_BLOCK");
      ResponseFlowStructure[] leftMatchBlocks = leftResponseFlowBlock.getFlowStructures();
      for (int i = 0; i < leftMatchBlocks.length; i++) {
         AssessmentFileWrapper leftMatchFile = AssessmentFileWrapper.findIn((ResponseFlowBlock) leftMatchBlocks[i]);
         importFile(leftMatchFile, entry, courseStringId);
      }
      ResponseFlowBlock rightMatchBlock = BbQtiXmlUtil.findResponseFlowBlockByClass(
            presentationFlowBlock, "RIGHT_MATCH_BLOCK");
      ResponseFlowStructure[] rightMatchBlockStructure = rightMatchBlock.getFlowStructures();
      for (int i = 0; i < rightMatchBlockStructure.length; i++) {
         AssessmentFileWrapper rightMatchFile = AssessmentFileWrapper.findIn((ResponseFlowBlock) rightMatchBlockStructure[i]);
         importFile(rightMatchFile, entry, courseStringId);
      }
   }

   /**
    * For each feedback, copies attachments from every solution material's flow blocks and then
    * from the feedback's own flow blocks; empty arrays copy nothing.
    */
   private void copyFeedbackFiles(PackageEntry entry, String courseStringId,
         ItemFeedback[] itemFeedback) {
      for (int i = 0; i < itemFeedback.length; i++) {
         Solution[] solutions = itemFeedback[i].getSolutions();
         for (int j = 0; j < solutions.length; j++) {
            Solution solution = solutions[j];
            SolutionMaterial[] solutionMaterials = solution.getSolutionMaterials();
            for (int k = 0; k < solutionMaterials.length; k++) {
               SolutionMaterial solutionMaterial = solutionMaterials[k];
               copyMaterialFlowBlockFiles(entry, courseStringId, solutionMaterial.getFlowBlocks());
            }
         }
         copyMaterialFlowBlockFiles(entry, courseStringId, itemFeedback[i].getFlowBlocks());
      }
   }

   private void copyMaterialFlowBlockFiles(PackageEntry entry, String courseStringId,
         MaterialFlowBlock[] materialFlowBlocks) {
      for (int i = 0; i < materialFlowBlocks.length; i++) {
         AssessmentFileWrapper sourceFileWrapper = AssessmentFileWrapper.findIn(materialFlowBlocks[i]);
         importFile(sourceFileWrapper, entry, courseStringId);
      }
   }

   /**
    * Does nothing when there is no wrapper or it carries no file. The package path is resolved
    * within the entry and then passed through FileUtil.findEncodedFileName; a file that is not
    * found only logs a warning. Any other failure is logged with the path and message, so the
    * caller continues with the next attachment.
    */
   private void importFile(AssessmentFileWrapper fileWrapper, PackageEntry entry,
         String courseStringId) {
      if (fileWrapper != null && fileWrapper.hasAssessmentFile()) {
         String path = fileWrapper.getPath();
         try {
            File sourceFile = entry.getFile(path);
            sourceFile = FileUtil.findEncodedFileName(sourceFile);
            if (sourceFile != null && sourceFile.exists()) {
               String fileName = FileUtil.getFileName(sourceFile.getAbsolutePath());
               FileInputStream is = new FileInputStream(sourceFile);
               // The stored name is the located file's name after decodeFromLegacy, not the path
               // recorded in the item.
               fileWrapper.writeFileDataCx(courseStringId, is, decodeFromLegacy(fileName));
               is.close();
            } else {
               _cxControl.logWarning("asiobjectimmodule.file.notlocated.copy.error", path);
            }
         } catch (Exception e) {
            String[] args = { path, e.getLocalizedMessage() };
            _cxControl.logError(e, "asiobjectimmodule.file.copy.error", args);
         }
      }
   }

   /**
    * Turns a package key into an Id of the current object's data type, so it depends on _asiObj
    * being set.
    */
   private Id generateId(String key) throws PersistenceException {
      return _cxControl.getXmlPm().generateId(_asiObj.getDataType(), key);
   }
}
