package blackboard.apps.cx.module;

import blackboard.apis.assessment.AssessmentFileWrapper;
import blackboard.apis.assessment.QuestionBlockWrapper;
import blackboard.apis.assessment.QuestionWrapper;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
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
import blackboard.data.qti.asi.section.SectionElement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.asi.AsiObjectDbLoader;
import blackboard.util.BbQtiXmlUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A module for processing ASI Object export tasks
 */
public class AsiObjectExModule extends ExModule {
    /**
     * AsiObjectExModule
     *
     * Initializes the object module
     *
     * @param cxPackage Cx Package
     * @param cxControl Cx Control
     */
    public AsiObjectExModule(CxPackage cxPackage, CxControl cxControl) {
        // Export module for pools, tests and surveys, with their child objects and attached files.
        super(cxPackage, cxControl);
    }

    /**
     * AsiObjectExModule.doExport
     *
     * Handle the persistence of the object to this module.
     *
     * @param object Content Object to migrate to the file
     */
    @Override
    public PackageEntry doExport(Object object) {
        PackageEntry entry = null;
        Assessment obj = null;

        try {
            BbPersistenceManager xmlPm = _cxControl.getXmlPm();
            obj = (Assessment) object;

            // The export functionality is based on the area.
            // This is the parent assessment which is what we need
            CxConfig.Area area = null;
            AsiObject wrapper = obj.getAsiWrapper();
            AsiMetadata.BbmdAssessmentType asmtType = wrapper.getMetadata().getBbmdAssessmentType();
            // Any type other than pool or test is treated as a survey when checking the include
            // filter.
            if (asmtType == AsiMetadata.BbmdAssessmentType.POOL) {
                area = CxConfig.Area.POOL;
            } else if (asmtType == AsiMetadata.BbmdAssessmentType.TEST) {
                area = CxConfig.Area.TEST;
            } else {
                area = CxConfig.Area.SURVEY;
            }

            if (!_cxControl.getCxConfig().shouldInclude(area, wrapper.getId().toExternalString())) {
                // Not a string on the must include list
                return null;
            }

            // OK, now load the assessment references to the assessment
            AsiObjectDbLoader loader =
                    (AsiObjectDbLoader) _cxControl.getDbPm().getLoader("AsiObjectDbLoader");
            // Loads the assessment and all descendants at any depth, the assessment itself
            // included.
            List<AsiObject> list =
                    loader.loadAsiObjectsByAncestorIdToDepth(wrapper.getId(), Integer.MAX_VALUE,
                            _cxControl.getConnection());

            // Single object exports convert single-link question blocks to items
            boolean singleObjectExport = false;

            // Remove any cartridge managed questions from the list
            if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.EXPORT) {

                // Remove cartridge protected questions
                removeCartridgeProtectedElements(list);
                // If only cartridge-managed questions were present, nothing is exported.
                if (list.isEmpty()) {
                    _cxControl.logWarning("asiobjectexmodule.ccart.only.notprocessed",
                            obj.getTitle());
                    return null;
                }

                // Question block conversion is done only for export operations that act on a
                // single object.
                singleObjectExport = _cxControl.getCxConfig().isSingleObjectOperation();
            }

            // Setup the assessment tree
            obj = AsiObjects.treeify(list.toArray(new AsiObject[list.size()]));

            // Currently the only section should be the pool, test or survey
            int nRemoved = 0;
            // Assumes the first assessment element is the single top-level section.
            Section section = (Section) obj.getAssessmentElement(0);
            SectionElement[] sectionElements = section.getSectionElements();
            for (int i = 0; i < sectionElements.length; i++) {
                SectionElement sectionElement = sectionElements[i];

                // We can only have sections at this depth
                if (sectionElement instanceof Section) {
                    // Check the reference
                    SelectionOrdering sao =
                            ((Section) sectionElement).getSelectionOrdering();
                    if (null != sao) {
                        // OK, this is a random section, we need to grab the reference
                        String sectionType =
                                ((Section) sectionElement).getAsiWrapper().getMetadata().getBbmdSectionTypeAsString();

                        if (sectionType.equals("Question Block")) {
                            if (singleObjectExport) {
                                // convert the Question Block to Item
                                QuestionBlockWrapper qbw =
                                        (QuestionBlockWrapper) QuestionBlockWrapper
                                                .createWrapper((Section) sectionElement);
                                // Only single-link blocks with exactly one question are replaced
                                // by that question, using the block's points per question.
                                if (qbw.getSingleLink()) {
                                    List<Id> ids = qbw.getQuestionIds();
                                    if (ids != null && ids.size() == 1) {
                                        Id id = ids.get(0);
                                        QuestionWrapper qw = QuestionWrapper.loadById(id);

                                        // A single reference to the question is made from the
                                        // question block
                                        qw.setPointValue(qbw.getPointsPerQuestion());
                                        // Replaces the element in place (at its current index,
                                        // as below), so later indexes are unchanged.
                                        section.setSectionElement(i - nRemoved, qw.getItem());
                                    }
                                }
                            }
                        } else {
                            // Random blocks use the first selection's source bank reference as the
                            // pool Id.
                            SourceBankReference sourceBankReference =
                                    sao.getSelection(0).getSourceBankReference();
                            // its a random select type question block
                            Id id =
                                    _cxControl.getDbPm().generateId(AsiObject.DATA_TYPE,
                                            sourceBankReference.getValue());
                            // is the id value set ? If not the random selection is messed up
                            if (null != id && id.isSet()) {
                                // Validate the pool references.  If the pool doesn't exist, then
                                // remove it
                                Id newId = _cxControl.processDependency(id);
                                if (null != newId && newId.isSet()) {
                                    sourceBankReference.setValue(newId.toExternalString());
                                } else {
                                    _cxControl.logError("asiobjectexmodule.randomblock.removed",
                                            obj.getTitle());
                                    // sectionElements is a snapshot taken before removals, so i
                                    // minus the removal count is the element's current index.
                                    // After one removal, i=4 removes index 3.
                                    section.removeSectionElement(i - nRemoved++);
                                }
                            }
                        }
                    }
                }
            }

            // Before we add this object to the package we must generate an ID for it.
            Id idBefore = obj.getAsiWrapper().getId();

            // Now add the assessment to the package
            entry = _cxPackage.addAsiObject(obj);
            // The parent's mapping uses the entry's external identifier; mapIds below uses each
            // child's own Id string.
            Id extId = xmlPm.generateId(idBefore.getDataType(), entry.getExternalIdentifier());

            _cxControl.getContext().registerReference(idBefore, extId);

            // Map the remaining IDs, not the parent (to ensure the right external ID is used)
            list.remove(obj.getAsiWrapper());
            // The parent is removed first so mapIds does not register a second, conflicting
            // mapping for it.
            mapIds(list, xmlPm);

            // And copy the files from assessment
            copyFiles(entry, list);
        } catch (Exception e) {
            // Log the error
            if (obj != null) {
                _cxControl.logError(e, "asiobjectexmodule.persist.error", obj.getTitle());
            } else {
                _cxControl.logError(e, "asiobjectexmodule.persist.record.error");
            }
        }

        return entry;
    }

    /**
     * AsiObjectExModule.mapIds
     *
     * Remap the element ids to facilitate proper residual storage
     *
     * @param list Child elements
     * @param xmlPm Persistence manager for xml data
     * @throws PersistenceException Exception getting the id
     */
    private void mapIds(List<AsiObject> list, BbPersistenceManager xmlPm) throws PersistenceException {
        // Each child receives a new XML-side Id built from its old external string, and old to new
        // is recorded for reference remapping.
        PersistenceContext context = xmlPm.getContext();

        // Map the children
        Iterator<AsiObject> i = list.iterator();
        while (i.hasNext()) {
            // Get the element id details
            AsiObject asiObject = i.next();

            // Generate a new id
            Id oldId = asiObject.getId();
            Id newId =
                    xmlPm.generateId(oldId.getDataType(),
                            oldId.toExternalString());
            asiObject.setId(newId);

            // Map them
            context.registerReference(oldId, newId);
        }
    }

    /**
     * AsiObjectExModule.copyFiles
     *
     * Collect the files for the assessment / question content if needed
     *
     * @param entry Package Entry
     * @param asiObjects Child elements
     */
    private void copyFiles(PackageEntry entry, List<AsiObject> asiObjects) {
        // Any error ends copying of the remaining questions and is logged, not thrown, so the
        // entry is still returned.
        try {
            String courseStringId = _cxControl.getCxConfig().getCourseId();

            // Copy any included questions
            Iterator<AsiObject> i = asiObjects.iterator();
            while (i.hasNext()) {
                AsiObject asiObject = i.next();
                AsiMetadata.BbmdAsiType asiType = asiObject.getMetadata().getBbmdAsiType();
                // Only items carry files; sections and other nodes are skipped.
                if (asiType == AsiMetadata.BbmdAsiType.ITEM) {
                    copyQuestionFiles(entry, courseStringId, asiObject);
                }
            }

        } catch (Exception e) {
            // Just log it
            _cxControl.logError(e, "asiobjectexmodule.copy.error", e.getLocalizedMessage());
        }
    }

    /**
     * Exports the question text's file, then the answer files by question type, then feedback
     * files.
     */
    private void copyQuestionFiles(PackageEntry entry, String courseStringId, AsiObject asiObject) {

        Item item = (Item) asiObject.getData();
        ResponseFlowBlock presentationBlock = item.getPresentation().getFlowBlock();
        ResponseFlowBlock questionBlock =
                BbQtiXmlUtil.findResponseFlowBlockByClass(presentationBlock, "QUESTION_BLOCK");
        AssessmentFileWrapper sourceFileWrapper = AssessmentFileWrapper.findIn(questionBlock);
        exportFile(sourceFileWrapper, entry, courseStringId);

        AsiMetadata.BbmdQuestionType questionType = asiObject.getMetadata().getBbmdQuestionType();
        // These four types keep their answer files in RESPONSE_BLOCK choice labels.
        if (questionType == AsiMetadata.BbmdQuestionType.MULTIPLE_CHOICE
                || questionType == AsiMetadata.BbmdQuestionType.MULTIPLE_ANSWER
                || questionType == AsiMetadata.BbmdQuestionType.ORDERING
                || questionType == AsiMetadata.BbmdQuestionType.LIKERT_SCALE) {
            copyMultipleChoiceMultipleAnswerOrderingQuestionFiles(entry, courseStringId, item);
        } else if (questionType == AsiMetadata.BbmdQuestionType.HOTSPOT) {
            ResponseFlowBlock responseBlock =
                    BbQtiXmlUtil.findResponseFlowBlockByClass(presentationBlock, "RESPONSE_BLOCK");
            AssessmentFileWrapper hotspotFile = AssessmentFileWrapper.findIn(responseBlock);
            exportFile(hotspotFile, entry, courseStringId);
        } else if (questionType == AsiMetadata.BbmdQuestionType.MATCHING) {
            copyMatchingQuestionFiles(entry, courseStringId, item);
        }

        copyFeedbackFiles(entry, courseStringId, item.getFeedback());
    }

    private void copyMultipleChoiceMultipleAnswerOrderingQuestionFiles(PackageEntry entry,
            String courseStringId, Item item) {
        ResponseFlowBlock presentationFlowBlock = item.getPresentation().getFlowBlock();
        ResponseFlowBlock responseFlowBlock =
                BbQtiXmlUtil
                        .findResponseFlowBlockByClass(presentationFlowBlock, "RESPONSE_BLOCK");
        // Reads only the first structure of the response block, treated as the choice list.
        ResponseLid lid = (ResponseLid) responseFlowBlock.getFlowStructure(0);
        RenderChoice choice = (RenderChoice) lid.getRendering();
        ResponseLabelFlowBlock[] flowBlocks = choice.getFlowBlocks();
        for (int i = 0; i < flowBlocks.length; i++) {
            ResponseLabel label = (ResponseLabel) flowBlocks[i].getFlowStructure(0);
            AssessmentFileWrapper sourceFileWrapper =
                    AssessmentFileWrapper.findIn(label);
            exportFile(sourceFileWrapper, entry, courseStringId);
        }
    }

    private void copyMatchingQuestionFiles(PackageEntry entry, String courseStringId, Item item) {
        ResponseFlowBlock presentationFlowBlock = item.getPresentation().getFlowBlock();
        // Matching questions keep files on both the left response side and the right match side.
        copyResponseFlowBlockFiles(entry, courseStringId, presentationFlowBlock, "RESPONSE_BLOCK");
        copyResponseFlowBlockFiles(entry, courseStringId, presentationFlowBlock,
                "RIGHT_MATCH_BLOCK");
    }

    private void copyResponseFlowBlockFiles(PackageEntry entry, String courseStringId,
            ResponseFlowBlock rootBlock, String flowClass) {
        ResponseFlowBlock responseFlowBlock =
                BbQtiXmlUtil.findResponseFlowBlockByClass(rootBlock, flowClass);
        ResponseFlowStructure[] blocks = responseFlowBlock.getFlowStructures();
        for (int i = 0; i < blocks.length; i++) {
            AssessmentFileWrapper sourceFileWrapper =
                    AssessmentFileWrapper.findIn((ResponseFlowBlock) blocks[i]);
            exportFile(sourceFileWrapper, entry, courseStringId);
        }
    }

    private void copyFeedbackFiles(PackageEntry entry, String courseStringId,
            ItemFeedback[] itemFeedback) {
        // Each feedback entry contributes files from its solution materials and from its own
        // material blocks.
        for (int i = 0; i < itemFeedback.length; i++) {
            Solution[] solutions = itemFeedback[i].getSolutions();
            for (int j = 0; j < solutions.length; j++) {
                Solution solution = solutions[j];
                SolutionMaterial[] solutionMaterials = solution.getSolutionMaterials();
                for (int k = 0; k < solutionMaterials.length; k++) {
                    SolutionMaterial solutionMaterial = solutionMaterials[k];
                    copyMaterialFlowBlockFiles(entry, courseStringId,
                            solutionMaterial.getFlowBlocks());
                }
            }

            copyMaterialFlowBlockFiles(entry, courseStringId, itemFeedback[i].getFlowBlocks());
        }
    }

    private void copyMaterialFlowBlockFiles(PackageEntry entry, String courseStringId,
            MaterialFlowBlock[] materialFlowBlocks) {
        for (int i = 0; i < materialFlowBlocks.length; i++) {
            AssessmentFileWrapper sourceFileWrapper =
                    AssessmentFileWrapper.findIn(materialFlowBlocks[i]);
            exportFile(sourceFileWrapper, entry, courseStringId);
        }
    }

    private void exportFile(AssessmentFileWrapper fileWrapper, PackageEntry entry,
            String courseStringId) {
        // Additional files pointed to from the wrapper
        if (fileWrapper != null && fileWrapper.hasAssessmentFile()) {
            // Get a path to the file
            String path = fileWrapper.getPath();
            try {
                File file = fileWrapper.getFile(courseStringId);
                // The original path is kept because findEncodedFileName may return a different
                // file; its parent directory is used for the cartridge lookup.
                File root = new File(file.getAbsolutePath());

                // Find it no matter what the filters
                file = FileUtil.findEncodedFileName(file);
                if (FileUtil.exists(file)) {
                    entry.addFile(path, file);
                } else {
                    // Might be a cartridge!  Check the directory in file form
                    // to make sure the file isn't really just missing.
                    if (!addPrivateDocuments(entry, "assessment", root.getParentFile())) {
                        _cxControl.logWarning("asiobjectexmodule.file.notlocated.copy.error", path);
                    }
                }
            } catch (Exception e) {
                // A copy failure for one file is logged and the other files still export.
                String[] args = {path, e.getLocalizedMessage()
                };
                _cxControl.logError(e, "asiobjectexmodule.file.copy.error", args);
            }
        }
    }

    /**
     * AsiObjectExModule.removeCartridgeProtectedElements
     * 
     * Remove question elements from the transform which are cartridge managed.
     */
    private void removeCartridgeProtectedElements(List<AsiObject> list) {
        AsiObject asiObject = null;
        AsiMetadata metadata = null;

        // Remove them from the list
        ListIterator<AsiObject> i = list.listIterator();
        while (i.hasNext()) {
            asiObject = i.next();
            metadata = asiObject.getMetadata();
            // Only cartridge items are removed; sections and the assessment stay even if they came
            // from a cartridge.
            if (metadata.getBbmdIsFromCartridge() && metadata.getBbmdAsiType() == AsiMetadata.BbmdAsiType.ITEM) {
                i.remove();
            }
        }
    }
}
