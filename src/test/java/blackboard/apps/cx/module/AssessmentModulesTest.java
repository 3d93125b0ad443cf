/*
 * Seeds a course with a linked set of assessments, packages it with the command-line program
 * through cx, and unpacks the package into another course. It then checks that every reference
 * into the set points at the new copies. seed builds the QTI tree with assessment and asi, storing
 * each object under its container. It then adds the rows that refer to the tree: category link,
 * creation settings, deployment, content item, grade column, grade, result objects, attempt,
 * attempt file and rubric. The lookup helpers find restored objects by title, section type or
 * attribute, so the assertions compare ids.
 */
package blackboard.apps.cx.module;

import blackboard.apis.assessment.QuestionBlockWrapper;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.BbObject;
import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.data.assessment.CourseAssessment;
import blackboard.data.category.Category;
import blackboard.data.category.ItemCategory;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.item.Presentation;
import blackboard.data.qti.asi.item.ResponseFlowBlock;
import blackboard.data.qti.asi.sao.Selection;
import blackboard.data.qti.asi.sao.SelectionOrdering;
import blackboard.data.qti.asi.sao.SourceBankReference;
import blackboard.data.qti.asi.section.Section;
import blackboard.data.qti.results.ResultObject;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.qti.asi.AsiObjectManagerFactory;
import blackboard.platform.ResultCode;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.FullAttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.rubric.RubricDefinitionManager;
import blackboard.platform.rubric.common.RubricDefinition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The assessment modules (pools, tests, surveys, their deployment, categories, attempts, rubrics), driven through the program. */
public class AssessmentModulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A course with a pool, a test and a survey, each a section holding a question (the pool's with a file); the
     * survey also draws at random from the pool and holds a single-link block of the test's question. A category on
     * the pool's question; the test's creation settings, deployment, content item and grade column with a rubric;
     * the student's grade with an attempt, its result (a node per question) and a file.
     */
    static CourseSeed seed(String courseId) throws Exception
    {
        // CourseSeed provides the course, the student and its membership, and the menu folder used
        // for the content item.
        CourseSeed seed = new CourseSeed(courseId);
        Id courseKey = seed.course.getId();
        ResponseFlowBlock questionBlock = new ResponseFlowBlock();
        questionBlock.getBbAttributes().setString("FlowClass", "QUESTION_BLOCK");
        // The FilePath names diagram.txt, which is written next into the course's assessment
        // directory, so the pool's question carries a file the restore must copy.
        questionBlock.getBbAttributes().setString("FilePath", "diagram.txt");
        File asmtDir = CxUtil.getBaseAssessmentDir(courseId);
        asmtDir.mkdirs();
        Files.writeString(new File(asmtDir, "diagram.txt").toPath(), "a diagram");
        AsiObject[] pool = assessment(courseKey, AsiMetadata.BbmdAssessmentType.POOL, "Pool", questionBlock);
        AsiObject[] test = assessment(courseKey, AsiMetadata.BbmdAssessmentType.TEST, "Midterm", null);
        // Each call returns the top object, its section and its question in that order, so index 0
        // is the assessment and index 2 the question.
        AsiObject[] survey = assessment(courseKey, AsiMetadata.BbmdAssessmentType.SURVEY, "Survey", null);
        SourceBankReference bank = new SourceBankReference();
        // The random block refers to the pool by the pool's external id string, which a restore
        // has to replace with the restored pool's id.
        bank.setValue(pool[0].getId().toExternalString());
        Selection selection = new Selection();
        selection.getBbAttributes().setBbObject("SourceBankReference", bank);
        SelectionOrdering sao = new SelectionOrdering();
        sao.getBbAttributes().setObject("Selections", new ArrayList<>(List.of(selection)));
        Section random = new Section();
        random.getBbAttributes().setBbObject("SelectionOrdering", sao);
        // Both blocks are stored under the survey's section with a section type, which is how the
        // lookups in the tests find them.
        asi(survey[1], AsiMetadata.BbmdAsiType.SECTION, random, AsiMetadata.BbmdSectionType.RANDOM_BLOCK);
        Section block = new Section();
        block.getBbAttributes().setBbObject("SelectionOrdering", new SelectionOrdering());
        // The single-link block names the test's question; when the survey is restored before the
        // test, that id can only be filled in later.
        block.getBbAttributes().setObject("QuestionIds", new ArrayList<>(List.of(test[2].getId())));
        block.getBbAttributes().setInteger("NumberOfQuestions", 1);
        block.getBbAttributes().setBoolean("SingleLink", true);
        // Five points per question is the point value the single-survey export gives the test's
        // question.
        block.getBbAttributes().setObject("PointsPerQuestion", 5f);
        asi(survey[1], AsiMetadata.BbmdAsiType.SECTION, block, AsiMetadata.BbmdSectionType.QUESTION_BLOCK);
        Category category = new Category();
        category.setCourseId(courseKey);
        category.getBbAttributes().setString("Title", "Algebra");
        store("CategoryDbPersister", category);
        ItemCategory itemCategory = new ItemCategory();
        itemCategory.setQuestionId(pool[2].getId());
        itemCategory.setCategoryId(category.getId());
        // The category reaches the pool's question only through this ItemCategory row.
        store("ItemCategoryDbPersister", itemCategory);
        AssessmentCreationSettings settings = new AssessmentCreationSettings();
        settings.setQtiAssessmentId(test[0].getId());
        store("AssessmentCreationSettingsDbPersister", settings);
        CourseAssessment deployed = new CourseAssessment();
        deployed.setCourseId(courseKey);
        deployed.setQtiAssessmentId(test[0].getId());
        // Creation settings, deployment and the grade column below all refer to the test's top
        // object, test[0].
        store("CourseAssessmentDbPersister", deployed);
        Content item = new Content();
        item.setTitle("Midterm");
        item.setCourseId(courseKey);
        // The item goes into the folder of the document that menuFolderAndDocument returns, so it
        // sits in the menu area.
        item.setParentId(seed.menuFolderAndDocument(null).getParentId());
        store("ContentDbPersister", item);
        GradingSchema schema = new GradingSchema();
        schema.setTitle("Score");
        schema.setCourseId(courseKey);
        GradingSchemaDAO.get().persist(schema);
        GradableItem column = new GradableItem();
        column.getBbAttributes().setString("Title", "Midterm");
        column.setCourseId(courseKey);
        // The grading schema is stored first, because the column keeps its id.
        column.setGradingSchemaId(schema.getId());
        column.setPosition(1);
        column.setAssessmentId(test[0].getId());
        // The column refers to the test and to its content item, and the restore must remap both.
        column.setCourseContentId(item.getId());
        GradableItemDAO.get().persist(column);
        GradeDetail grade = new GradeDetail();
        grade.setGradableItemId(column.getId());
        grade.setCourseUserId(seed.studentMembership.getId());
        GradeDetailDAO.get().persist(grade);
        ResultObject result = result(courseKey, test[0].getId(), null);
        // A second result object for the test's question sits inside the first, giving the attempt
        // one result node per question.
        result(courseKey, test[2].getId(), result.getId());
        FullAttempt attempt = new FullAttempt();
        attempt.setGradeId(grade.getId());
        attempt.setAssessmentAttemptId(result.getId());
        // The attempt ties the student's grade to the test's result object.
        FullAttemptDAO.get().persist(attempt);
        AttemptFile file = new AttemptFile();
        file.getBbAttributes().setString("Name", "answer.txt");
        file.getBbAttributes().setBbEnum("FileType", AttemptFile.FileType.STUDENT);
        file.setAttemptId(attempt.getId());
        store("AttemptFileDbPersister", file);
        // The attempt file's directory depends on the attempt id, so after a restore the file must
        // be found under the new attempt's id.
        File dir = CxUtil.getBaseAttemptFileDir(courseId, attempt.getId(), AttemptFile.FileType.STUDENT);
        dir.mkdirs();
        Files.writeString(new File(dir, "answer.txt").toPath(), "my answer");
        Rubric rubric = new Rubric();
        rubric.setCourseId(courseKey);
        rubric.getBbAttributes().setString("Title", "Essay rubric");
        // The rubric is created through RubricDefinitionManager, and the association then links it
        // to the column by gradebook id.
        RubricDefinitionManager.getInstance().createRubric(new RubricDefinition(rubric));
        CourseRubricAssociation association = new CourseRubricAssociation();
        association.setRubricId(rubric.getId());
        association.setGradebookId(column.getId());
        store("CourseRubricAssociationDbPersister", association);
        return seed;
    }

    /** An assessment of the type holding a section with a question (its question block given); answers all three. */
    private static AsiObject[] assessment(Id courseId, AsiMetadata.BbmdAssessmentType type, String title,
            ResponseFlowBlock questionBlock) throws Exception
    {
        Assessment assessment = new Assessment();
        assessment.getBbAttributes().setString("Title", title);
        AsiObject course = new AsiObject(); // not stored: the course and type for the top object
        course.setCourseId(courseId);
        course.getMetadata().setBbmdAssessmentType(type);
        // asi copies the course id and assessment type from its container, so the section and then
        // the question inherit both from the top object.
        AsiObject top = asi(course, AsiMetadata.BbmdAsiType.ASSESSMENT, assessment, null);
        AsiObject section = asi(top, AsiMetadata.BbmdAsiType.SECTION, new Section(), null);
        Item question = new Item();
        question.getBbAttributes().setString("Title", title + " question");
        Presentation presentation = new Presentation();
        presentation.getBbAttributes().setBbObject("FlowBlock", questionBlock);
        question.getBbAttributes().setBbObject("Presentation", presentation);
        return new AsiObject[] {top, section, asi(section, AsiMetadata.BbmdAsiType.ITEM, question, null)};
    }

    private static AsiObject asi(AsiObject container, AsiMetadata.BbmdAsiType asiType, BbObject node,
            AsiMetadata.BbmdSectionType sectionType) throws Exception
    {
        AsiObject obj = new AsiObject();
        obj.setCourseId(container.getCourseId());
        obj.setContainerId(container.getId());
        obj.getMetadata().setBbmdAsiType(asiType);
        obj.getMetadata().setBbmdAssessmentType(container.getMetadata().getBbmdAssessmentType());
        // The section type is null for every object except the two blocks that seed adds.
        obj.getMetadata().getBbAttributes().setBbEnum("BbmdSectionType", sectionType);
        obj.setData(node);
        // Later calls use this object as a container and read its id, so it is persisted before
        // being returned.
        AsiObjectManagerFactory.getInstance().persistAsiObject(obj, null);
        return obj;
    }

    private static ResultObject result(Id courseId, Id asiObjectId, Id containerId) throws Exception
    {
        ResultObject result = new ResultObject();
        result.setCourseId(courseId);
        result.setAsiObjectId(asiObjectId);
        result.setContainerId(containerId);
        // The persisted object is returned so its id can serve as the container of the question's
        // result.
        return store("ResultObjectDbPersister", result);
    }

    /** The course's stored QTI object whose node has the title, or (a section) whose section type is the one given. */
    private static AsiObject asi(Id courseId, Object titleOrType) throws Exception
    {
        // Titles match with equals and section types with ==, which holds for enum constants; each
        // node is cast to BbObject, and findFirst().get() throws NoSuchElementException when
        // nothing matches.
        return stored(AsiObject.class, "CourseId", courseId).stream()
                .filter(o -> titleOrType.equals(((BbObject) o.getData()).getBbAttributes().getString("Title"))
                        || titleOrType == o.getMetadata().getBbmdSectionType()).findFirst().get();
    }

    private static <T extends BbObject> T in(Class<T> type, String attribute, Object value) throws Exception
    {
        // Takes the first match; get(0) throws IndexOutOfBoundsException when none is stored.
        return stored(type, attribute, value).get(0);
    }

    @Test
    public void archiveThenRestoreRemapsTestsAttemptsCategoriesAndRubricsAndFillsInABlockWhoseQuestionCameLater()
            throws Exception
    {
        CourseSeed source = seed("as-arc");
        File zip = new File(tmp.getRoot(), "as-arc.zip");
        // archive keeps user data; restore then makes the course as-res, which the seed never
        // created.
        assertEquals(ResultCode.SUCCESS, cx("-o", "archive", "-c", "as-arc", "-f", zip.getPath()));

        assertEquals(ResultCode.SUCCESS, cx("-o", "restore", "-c", "as-res", "-f", zip.getPath()));

        Course course = course("as-res");
        // Restored ids are looked up afresh in as-res, and each check below confirms a reference
        // was remapped to the restored copy rather than left on the source.
        Id target = course.getId(), test = asi(target, "Midterm").getId();
        GradableItem column = one(GradableItem.class, target);
        assertEquals(test, column.getAssessmentId());
        // Both courses hold a content item titled Midterm, so the stored items are filtered to the
        // target course.
        Content item = stored(Content.class, "Title", "Midterm").stream().filter(c -> c.getCourseId().equals(target))
                .findFirst().get();
        assertEquals(item.getId(), column.getCourseContentId());
        assertEquals(test, one(CourseAssessment.class, target).getQtiAssessmentId());
        assertEquals(1, stored(AssessmentCreationSettings.class, "QtiAssessmentId", test).size());
        GradeDetail grade = in(GradeDetail.class, "GradableItemId", column.getId());
        // The grade's course user is a restored membership that still belongs to the source's
        // student user.
        assertEquals(source.student.getId(), in(CourseMembership.class, "Id", grade.getCourseUserId()).getUserId());
        FullAttempt attempt = in(FullAttempt.class, "GradeId", grade.getId());
        ResultObject result = in(ResultObject.class, "Id", attempt.getAssessmentAttemptId());
        assertEquals(test, result.getAsiObjectId());
        Id question = asi(target, "Midterm question").getId();
        // The inner result object keeps its container link and now refers to the restored test
        // question.
        assertEquals(question, in(ResultObject.class, "ContainerId", result.getId()).getAsiObjectId());
        AttemptFile file = in(AttemptFile.class, "AttemptId", attempt.getId());
        File answer = new File(CxUtil.getBaseAttemptFileDir("as-res", attempt.getId(), file.getFileType()), "answer.txt");
        // The answer file is read back through the private document manager, at the path under the
        // restored attempt's id.
        assertEquals("my answer", new String(ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
                .loadFile(course, LocationUtil.getRelativeLink("as-res", answer)).getContents().readAllBytes()));
        CourseRubricAssociation association = in(CourseRubricAssociation.class, "GradebookId", column.getId());
        // The association must point at the restored rubric, found by course.
        assertEquals(one(Rubric.class, target).getId(), association.getRubricId());
        ItemCategory itemCategory = in(ItemCategory.class, "CategoryId", one(Category.class, target).getId());
        assertEquals(asi(target, "Pool question").getId(), itemCategory.getQuestionId());
        // The pool question's file is copied into the restored course's assessment directory.
        assertEquals("a diagram", Files.readString(new File(CxUtil.getBaseAssessmentDir("as-res"), "diagram.txt").toPath()));
        // The survey's random block draws from the restored pool; its block, read before the test, gets the test's question after.
        Section random = (Section) asi(target, AsiMetadata.BbmdSectionType.RANDOM_BLOCK).getData();
        assertEquals(asi(target, "Pool").getId().toExternalString(),
                random.getSelectionOrdering().getSelection(0).getSourceBankReference().getValue());
        Section block = (Section) asi(target, AsiMetadata.BbmdSectionType.QUESTION_BLOCK).getData();
        assertEquals(List.of(question), QuestionBlockWrapper.createWrapper(block).getQuestionIds());
    }

    @Test
    public void exportThenImportLeavesAttemptsBehindAndReusesTheTargetsCategoryOfTheSameTypeAndTitle() throws Exception
    {
        seed("as-exp");
        File zip = new File(tmp.getRoot(), "as-exp.zip");
        // export, unlike archive, leaves out user data, as the empty result and grade checks below
        // require.
        assertEquals(ResultCode.SUCCESS, cx("-o", "export", "-c", "as-exp", "-f", zip.getPath()));
        Id target = new CourseSeed("as-imp").course.getId();
        Category own = new Category();
        own.setCourseId(target);
        own.getBbAttributes().setString("Title", "Algebra");
        // The target already holds a category titled Algebra before the import, and the import
        // must reuse it.
        store("CategoryDbPersister", own);

        assertEquals(ResultCode.SUCCESS, cx("-o", "import", "-c", "as-imp", "-f", zip.getPath()));

        assertEquals(own.getId(), one(Category.class, target).getId());
        // The imported pool question is linked to the target's own category, not to a new one.
        assertEquals(asi(target, "Pool question").getId(), in(ItemCategory.class, "CategoryId", own.getId()).getQuestionId());
        Id test = asi(target, "Midterm").getId();
        assertEquals(test, one(GradableItem.class, target).getAssessmentId());
        assertEquals(test, one(CourseAssessment.class, target).getQtiAssessmentId());
        // No result objects reach the target, so attempts and their results stay behind.
        assertTrue(stored(ResultObject.class, "CourseId", target).isEmpty());
        assertTrue(stored(GradeDetail.class, "GradableItemId", one(GradableItem.class, target).getId()).isEmpty());
    }

    @Test
    public void aSingleSurveyExportDropsTheRandomBlockOfTheUnexportedPoolAndTurnsItsSingleLinkBlockIntoTheQuestion()
            throws Exception
    {
        CourseSeed source = seed("as-one");
        String survey = asi(source.course.getId(), "Survey").getId().toExternalString();
        File zip = new File(tmp.getRoot(), "as-one.zip"), log = new File(tmp.getRoot(), "as-one.log");
        // With -x ALL and -i naming the survey's external id, only the survey is packaged; the log
        // records the dropped random block.
        cx("-o", "export", "-c", "as-one", "-f", zip.getPath(), "-x", "ALL", "-i", "SURVEY=" + survey, "-l", log.getPath());
        assertTrue(Files.readString(log.toPath()).contains(
                "The question pool of a random block in the assessment Survey was not exported; the random block was removed."));
        Id target = new CourseSeed("as-one-imp").course.getId();

        assertEquals(ResultCode.SUCCESS, cx("-o", "import", "-c", "as-one-imp", "-f", zip.getPath()));

        List<AsiObject> objects = stored(AsiObject.class, "CourseId", target);
        assertEquals(4, objects.size()); // the survey, its section, its question and the test's question from the block
        Item question = (Item) asi(target, "Midterm question").getData();
        // The test's question is moved into the survey's section, sharing its container with the
        // survey's own question.
        assertEquals(asi(target, "Survey question").getContainerId(), asi(target, "Midterm question").getContainerId());
        // Its point value comes from the block's points per question.
        assertEquals(5f, question.getBbAttributes().getObject("PointValue"));
    }
}
