/*
 * Imports a gradebook from a course package into the target course. doImport takes the Gradebook
 * from the package entry and persists, in order, its types, grading schemas, grading periods,
 * items with their grades and attempts, formulas, custom views, settings, grade history, student
 * info layouts and hidden users. Each persisted object's source id is registered against its new
 * id in the control's context. Later steps pass the source ids they hold to processDependency and
 * write back the result, so they depend on what earlier steps registered. Ids that don't resolve
 * are logged and either cleared or cause the object to be skipped, and a failing object is logged
 * without ending its loop. Attempts whose group attempt can't be resolved yet are held in a field
 * until import90AttemptsWithGroupAttempt is called.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.course.Group;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.gradebook2.impl.CourseUserInformationDAO;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.FullAttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.gradebook2.impl.GradebookStudentInfoLayoutDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.GradingPeriodDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GradebookImModule extends ImModule
{
  /**
   * Total column of the target course, found in importItems only when existing items are kept.
   * importSettings falls back to it as the public item when neither the course settings nor the
   * package name one. It stays null on a restore that is not a course conversion.
   */
  private GradableItem _publicItem;
  /**
   * Attempts whose group attempt id could not be resolved yet. They are persisted later by
   * import90AttemptsWithGroupAttempt, once the group attempt ids have been mapped.
   */
  private Collection<FullAttempt> _legacyGroupAttempts = new ArrayList<FullAttempt>();

  public GradebookImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      Gradebook gb = (Gradebook) entry.getObj();
      // Order matters: items look up category, schema and period ids registered by the three steps
      // before them, and formulas, views and settings look up item ids registered by importItems.
      // A thrown exception ends the whole sequence and is logged once, so the steps after it do
      // not run.
      importTypes(gb);
      importGradingSchemas(gb);
      importGradingPeriods(gb);
      importItems(gb);
      importFormulae(gb);
      importViews(gb);
      // Runs after importViews, which on restore deletes every view of the course, so the system
      // status views are added back afterwards.
      addSystemViews();
      importSettings(gb);
      importGradeHistory(gb);
      importStudentInfoLayouts(gb);
      importHiddenUsers(gb);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "gradebookimmodule.persist.gradebook.error");
    }
  }

  /**
   * Remaps each history entry's user, item and modifier ids to the target course before persisting
   * it. A missing or unresolved user or item skips the entry with a warning. The modifier is
   * optional: an unresolved one is cleared to null and the entry is still kept.
   */
  private void importGradeHistory(Gradebook gb)
  {
    List<GradeHistoryEntry> entries = gb.getGradeHistoryEntries();
    if (entries == null || entries.size() == 0)
    {
      return;
    }

    GradeHistoryDAO ghDao = GradeHistoryDAO.get();

    for (GradeHistoryEntry entry : entries)
    {
      Id oldId = entry.getUserId();
      if (oldId == null || !oldId.isSet())
      {
        _cxControl.logWarning("gradebookimmodule.gradebook_log.no_user");
        continue;
      }

      Id newId = _cxControl.processDependency(oldId);
      if (newId == null || !newId.isSet())
      {
        _cxControl.logWarning("gradebookimmodule.gradebook_log.missing_user", "userId:" + oldId);
        continue;
      }

      entry.setUserId(newId);

      oldId = entry.getGradableItemId();
      if (oldId == null || !oldId.isSet())
      {
        _cxControl.logWarning("gradebookimmodule.gradebook_log.no_item");
        continue;
      }

      newId = _cxControl.processDependency(oldId);
      if (newId == null || !newId.isSet())
      {
        _cxControl.logWarning("gradebookimmodule.gradebook_log.missing_item", "itemId:" + oldId);
        continue;
      }

      entry.setGradableItemId(newId);

      oldId = entry.getModifierId();
      // An unset modifier id is left as it is and not remapped.
      if (oldId != null && oldId.isSet())
      {
        newId = _cxControl.processDependency(entry.getModifierId());
        if (newId == null || !newId.isSet())
        {
          newId = null;
          _cxControl.logWarning("gradebookimmodule.gradebook_log.missing_modifier", "userId:" + oldId);
        }
        entry.setModifierId(newId);
      }

      // Truncation runs on the remapped entry just before persist. A persist failure is logged and
      // the loop moves on to the next entry.
      _cxControl.truncateStrings(entry, CxFieldTruncator.Type.GradeHistoryEntry);

      try
      {
        ghDao.persist(entry);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.gradebook_log.persist.error");
      }
    }
  }

  /**
   * Persists the attempts of one grade under that grade's new id; the list itself was looked up by
   * the grade's source id. An unresolved assessment attempt is cleared and the attempt is still
   * saved. An unresolved group attempt defers the whole attempt to _legacyGroupAttempts without
   * persisting it now.
   */
  private void importAttempts(List<FullAttempt> attempts, Id gradeId)
  {
    if (attempts == null || attempts.size() == 0)
    {
      return;
    }

    FullAttemptDAO attemptDAO = FullAttemptDAO.get();

    for (FullAttempt attempt : attempts)
    {
      // Set before the deferral below, so deferred attempts already carry the new grade id that
      // import90AttemptsWithGroupAttempt later passes to updateGrade.
      attempt.setGradeId(gradeId);

      Id oldId = attempt.getAssessmentAttemptId();
      if (oldId != null && oldId.isSet())
      {
        Id newId = _cxControl.processDependency(oldId);
        if (newId == null || !newId.isSet())
        {
          newId = null;
          _cxControl.logWarning("gradebookimmodule.attempt.missing_assessment", oldId.getExternalString());
        }
        attempt.setAssessmentAttemptId(newId);
      }

      Id oldGaId = attempt.getGroupAttemptId();
      if (oldGaId != null && oldGaId.isSet())
      {
        Id newGaId = _cxControl.processDependency(oldGaId);
        if (newGaId == null || !newGaId.isSet())
        {
          // We collect all legacy group attempts one by one.
          _legacyGroupAttempts.add(attempt);
          continue;
        }

        attempt.setGroupAttemptId(newGaId);
      }
      // Persist attempts without a group attempt or with a resolved one.
      persistAttempt(attemptDAO, attempt);
    }
  }

  /**
   * Hands the item's group attempts to a separate GroupAttemptImModule built from the same props,
   * control and course. A null or empty list does nothing.
   */
  private void importGroupAttempts(List<GroupAttempt> groupAttempts)
  {
    if (null == groupAttempts || groupAttempts.isEmpty()){
      return;
    }
    
    GroupAttemptImModule importer = new GroupAttemptImModule(_cxPackageProps, _cxControl, _courseId);
    // Persist group attempts requires the usage of dependency resolver and is now taken care
    // by the GroupAttemptImModule.
    importer.persistGroupAttempts(groupAttempts);
  }

  /**
   * Second pass over the attempts that importAttempts deferred. A group attempt id that now
   * resolves is set; one that still doesn't is cleared with a warning, so no deferred attempt is
   * dropped because its group attempt is missing. updateGrade then runs on each attempt's grade,
   * since the earlier update in importGradeDetails happened without this attempt.
   */
  public void import90AttemptsWithGroupAttempt()
  {
    FullAttemptDAO attemptDAO = FullAttemptDAO.get();
    GradeDetailDAO gradeDAO = GradeDetailDAO.get();

    // Here we persist the collected attempts that have a GroupAttemptId set,
    // now that the group attempt ids can be mapped.
    for (FullAttempt attempt : _legacyGroupAttempts)
    {
      Id oldGaId = attempt.getGroupAttemptId();
      if (oldGaId != null && oldGaId.isSet())
      {
        Id newGaId = _cxControl.processDependency(oldGaId);
        if (newGaId == null || !newGaId.isSet())
        {
          // The group attempt was not imported; the attempt is persisted without it.
          newGaId = null;
          _cxControl.logWarning("gradebookimmodule.attempt.missing_groupattempt", "groupAttemptId:" + oldGaId.getExternalString());
        }
        attempt.setGroupAttemptId(newGaId);
      }
      
      try
      {
        persistAttempt(attemptDAO, attempt);
        // persistAttempt logs its own failures and returns, so updateGrade still runs for the
        // grade even when the attempt was not saved.
        gradeDAO.updateGrade(attempt.getGradeId());
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.gradebook_grade.persist.error", "gradeId:" + attempt.getGradeId().toExternalString());
      }
    }
  }

  /**
   * Persists one attempt and records its source id against the id it has after persist. The source
   * id is captured first because persist leaves the new id on the attempt. On failure nothing is
   * registered.
   */
  private void persistAttempt(FullAttemptDAO attemptDAO, FullAttempt attempt)
  {
    Id beforeId = attempt.getId();
    try {
      attemptDAO.persist(attempt);
    } catch (Exception e) {
      _cxControl.logError(e, "gradebookimmodule.attempt.persist.error", "attemptId:" + beforeId.toExternalString());
      return;
    }

    Id afterId = attempt.getId();
    _cxControl.getContext().registerReference(beforeId, afterId);
    // A second key with the same external string under the Attempt data type maps to the same new
    // id, so references stored with that data type also resolve.
    beforeId = new XmlId(beforeId.getContainer(), Attempt.DATA_TYPE, beforeId.getExternalString());
    _cxControl.getContext().registerReference(beforeId, afterId);
  }

  /**
   * Persists the grades of one gradable item, then each grade's attempts, then calls updateGrade
   * on the grade. Course user ids come from one of two sources. For packages flagged isBb5Package,
   * the gradebook maps each grade to a source user, which is remapped and turned into a course
   * membership in courseId. Otherwise the grade's own course user id is remapped directly. Any
   * unresolved user skips that grade with a warning.
   */
  private void importGradeDetails(Gradebook gb, List<GradeDetail> gradeDetails, Id gradableItemId)
  {
    if (gradeDetails == null || gradeDetails.size() == 0)
    {
      return;
    }

    Id courseId = null;
    CourseMembershipDbLoader cmLoader = null;
    if (_cxPackageProps.isBb5Package())
    {
      courseId = gb.getCourseId();
      try
      {
        // If the loader can't be obtained, cmLoader stays null and the loop below falls back to
        // the other branch, which remaps the grade's own course user id.
        cmLoader = CourseMembershipDbLoader.Default.getInstance();
      }
      catch (PersistenceException e)
      {
        _cxControl.logError(e, "gradebookimmodule.persist.unknown_error");
      }
    }

    GradeDetailDAO gradeDAO = GradeDetailDAO.get();
    Map<Id, List<FullAttempt>> attemptDetails = gb.getAttemptDetails();

    for (GradeDetail gd : gradeDetails)
    {
      gd.setGradableItemId(gradableItemId);

      // load course user id from the course membership id specified
      if (_cxPackageProps.isBb5Package() && cmLoader != null)
      {
        // this id is from the source system
        Id userId = gb.getCourseUserId(gd.getId());
        if (userId == null || !userId.isSet())
        {
          userId = null;
          _cxControl.logWarning("gradebookimmodule.bb5.course_user.not_found", "gradeId:" + gd.getId().getExternalString());
          continue;
        }

        userId = _cxControl.processDependency(userId);
        if (userId == null || !userId.isSet())
        {
          userId = null;
          _cxControl.logWarning("gradebookimmodule.bb5.course_user.not_found", "gradeId:" + gd.getId().getExternalString());
          continue;
        }

        try
        {
          // The membership's id becomes the course user id. When there is no membership for that
          // course and user, KeyNotFoundException is thrown and the grade is skipped.
          gd.setCourseUserId(cmLoader.loadByCourseAndUserId(courseId, userId).getId());
        }
        catch (KeyNotFoundException knfe)
        {
          _cxControl.logWarning("gradebookimmodule.gradebook_grade.course_user.not_found", "gradeId:" + gd.getId().getExternalString());
          continue;
        }
        catch (PersistenceException pe)
        {
          _cxControl.logWarning(pe, "gradebookimmodule.gradebook_grade.course_user.not_found", "gradeId:" + gd.getId().getExternalString());
          continue;
        }
      }
      else
      {
        Id oldId = gd.getCourseUserId();
        if (oldId == null || !oldId.isSet())
        {
          _cxControl.logWarning("gradebookimmodule.gradebook_grade.course_user.not_found", "gradeId:" + gd.getId().getExternalString());
          continue;
        }

        Id newId = _cxControl.processDependency(oldId);
        if (newId == null || !newId.isSet())
        {
          newId = null;
          _cxControl.logWarning("gradebookimmodule.gradebook_grade.course_user.not_found", "userId:" + oldId.getExternalString());
          continue;
        }
        gd.setCourseUserId(newId);
      }

      // The source id is taken before persist because attemptDetails is keyed by it, while the
      // attempts must point at the id that persist assigns.
      Id gradeIdBefore = gd.getId();
      try
      {
        gradeDAO.persist(gd);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.gradebook_grade.persist.error", "gradeId:" + gradeIdBefore.toExternalString());
        continue;
      }

      Id gradeIdAfter = gd.getId();
      _cxControl.getContext().registerReference(gradeIdBefore, gradeIdAfter);

      if (attemptDetails != null)
      {
        // A grade with no entry in the map gets null here, which importAttempts treats as nothing
        // to import.
        importAttempts(attemptDetails.get(gradeIdBefore), gradeIdAfter);
      }

      try
      {
        // Runs after the grade's attempts are persisted. A failure is logged, but the grade and
        // its registered reference stay in place.
        gradeDAO.updateGrade(gradeIdAfter);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.gradebook_grade.persist.error", "gradeId:" + gradeIdAfter.toExternalString());
      }
    }
  }

  /**
   * Places the package's gradable items after the course's existing columns, remaps their
   * references and persists them. Only items with a set grading schema id are persisted; every
   * other item is logged as schema_not_available and skipped. On restore it also imports each
   * item's group attempts and then its grades.
   */
  private void importItems(Gradebook gb) throws PersistenceException
  {
    GradableItemDAO dao = GradableItemDAO.get();
    
    int minPosition = 0;
    final String FORUM_GRADE_HANDLE = "FORUM_GRADE_HANDLE";

    // if there are already items for this course, the positions
    // of the imported items start 1 higher than the existing number of items
    List<GradableItem> existingItems = dao.getGradableItemByCourse(_courseId);
    if(existingItems == null || existingItems.size() == 0)
    {
      _cxControl.logWarning("gradebookimmodule.total.notlocated");
    }
    else
    {
      // Example: a course with 5 existing items gives minPosition 6, so a package item at position
      // 2 becomes position 8. An empty course leaves minPosition at 0, and package positions are
      // used as they are.
      minPosition = existingItems.size() + 1;
    }

    // on restore (other than a course conversion), delete the existing items
    if ((_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE) && (!_cxControl.getCxConfig().getIsCourseConversion()))
    {
      // On a restore that is not a conversion, the else branch is not taken, so _publicItem is not
      // searched for and stays null.
      dao.deleteByCourseId(_courseId);
    }
    // find the Total Item that already exists - needed later for the "public item" in the settings
    else if(existingItems != null)
    {
      for (GradableItem item : existingItems)
      {
        if (item.getCalculatedInd() == GradableItem.CalculationType.TOTAL)
        {
          _publicItem = item;
          break;
        }
      }
    }

    List<GradableItem> gbGradableItems = gb.getGradableItems();
    if (gbGradableItems == null || gbGradableItems.size() == 0)
    {
      return;
    }

    Map<Id, List<GradeDetail>> gradeDetails = gb.getGradeDetails();

    GradableItemDAO giDao = GradableItemDAO.get();

    // positions holds the positions already handed out in this pass. maxPosition is the highest
    // position so far, and colliding items are appended after it.
    Set<Integer> positions = new HashSet<Integer>();
    int maxPosition = minPosition;

    for (GradableItem item : gbGradableItems)
    {
      // Example with minPosition 0 and items at 0 (non-calculated), 1, 1 and 3: the first moves to
      // 1, the second finds 1 taken and goes to 2, the third goes to 3, and the fourth finds 3
      // taken and goes to 4.
      int position = item.getPosition() + minPosition;
      // a non-calculated item at the minimum position is moved to the end
      if (position == minPosition && item.getCalculatedInd() == GradableItem.CalculationType.NON_CALCULATED)
      {
        // we'll put it at maxPosition + 1
        maxPosition++;
        position = maxPosition;
      }
      else if (position > minPosition && positions.contains(position))
      {
        maxPosition++;
        position = maxPosition;
      }
      else if (position > maxPosition)
      {
        maxPosition = position;
      }

      // A calculated item whose shifted position equals minPosition is not written back, so it
      // keeps its package position of 0 and gets its slot in the second loop.
      if (position > minPosition || item.getCalculatedInd() == GradableItem.CalculationType.NON_CALCULATED)
      {
        item.setPosition(position);
        positions.add(position);
      }
    }

    // Second pass: remaps each item's references, then persists the item. The category is resolved
    // for every item, but all other work sits inside the grading schema check.
    for (GradableItem item : gbGradableItems)
    {
      Id oldId = item.getCategoryId();
      if (oldId != null && oldId.isSet())
      {
        Id newId = _cxControl.processDependency(oldId);
        if (newId == null || !newId.isSet())
        {
          newId = null;
          _cxControl.logWarning("gradebookimmodule.persist.item.category_missing", "categoryId:" + oldId.getExternalString());
        }

        item.setCategoryId(newId);
      }

      oldId = item.getGradingSchemaId();
      if (oldId != null && oldId.isSet())
      {
        Id newId = _cxControl.processDependency(oldId);

        if (newId == null || !newId.isSet())
        {
          newId = null;
          String[] args = { "schemaId:" + oldId.getExternalString(), item.getTitle() };
          // An unresolved primary schema is logged as an error, but the item is still persisted
          // with a null schema id, because the branch was entered on the source id being set.
          _cxControl.logError("gradebookimmodule.persist.item.schema_missing", args);
        }

        item.setGradingSchemaId(newId);

        oldId = item.getSecondaryGradingSchemaId();
        if (oldId != null && oldId.isSet())
        {
          newId = _cxControl.processDependency(oldId);
          if (newId == null || !newId.isSet())
          {
            newId = null;
            String[] args = { "schemaId:" + oldId.getExternalString(), item.getTitle() };
            _cxControl.logWarning("gradebookimmodule.persist.item.secondary_schema_missing", args);
          }

          item.setSecondaryGradingSchemaId(newId);
        }

        oldId = item.getGradingPeriodId();
        if (oldId != null && oldId.isSet())
        {
          newId = _cxControl.processDependency(oldId);

          if (newId == null || !newId.isSet())
          {
            newId = null;
            String[] args = { "periodId:" + oldId.getExternalString(), item.getTitle() };
            _cxControl.logWarning("gradebookimmodule.persist.item.grading_period_missing", args);
          }

          item.setGradingPeriodId(newId);
        }

        oldId = item.getAssessmentId();
        if (oldId != null && oldId.isSet())
        {
          newId = _cxControl.processDependency(oldId);
          if (newId == null || !newId.isSet())
          {
            newId = null;
            String[] args = { "assessmentId:" + oldId.getExternalString(), item.getTitle() };
            _cxControl.logWarning("gradebookimmodule.persist.item.assessment_missing", args);
          }
          else
          {
            item.setAssessmentId(newId);

            // The assessment score provider handle is filled in only when the assessment id
            // resolved and the item had no handle of its own.
            if (item.getScoreProviderHandle() == null)
            {
              item.setScoreProviderHandle("resource/x-bb-assessment");
            }
          }
        }

        oldId = item.getCourseContentId();
        if (oldId != null && oldId.isSet())
        {
          newId = _cxControl.processDependency(oldId);
          if (newId == null || !newId.isSet())
          {
            newId = null;
            String[] args = { "contentId:" + oldId.getExternalString(), item.getTitle() };
            _cxControl.logWarning("gradebookimmodule.persist.item.course_content_missing", args);
          }
          else
          {
            item.setCourseContentId(newId);

            // For course content, the assignment handle is set only when the item has no handle
            // and no external attempt handler URL.
            if (item.getScoreProviderHandle() == null && (item.getExternalAttemptHandlerUrl() == null || item.getExternalAttemptHandlerUrl().length() == 0))
            {
              item.setScoreProviderHandle(ScoreProviderStrings.ASSIGNMENT);
            }
          }
        }

        int position = item.getPosition();
        // Example: a calculated item left at 0 by the first loop, when the course had no items, is
        // placed at maxPosition + 1 here.
        if (position == 0)
        {
          maxPosition++;
          item.setPosition(maxPosition);
        }

        boolean updateLinkId = false;
        // The placeholder is cleared so it is not stored; updateLinkId tells the persist block
        // below to rewrite the link id once the new id exists.
        if (StringUtil.isEqual(item.getLinkId(), "@X@"))
        {
          item.setLinkId(null);
          updateLinkId = true;
        }

        item.setCourseId(_courseId);

        _cxControl.truncateStrings(item, CxFieldTruncator.Type.GradableItem);

        // Captured after remapping but before persist. It is the key for grade details and group
        // attempts, and the source side of the registered reference.
        Id itemIdBefore = item.getId();

        // Determine if this is a forum/thread grade column.
        if (StringUtil.isEmpty(item.getScoreProviderHandle()) && StringUtil.notEmpty(item.getLinkId()))
        {
          // Only items with no score provider handle but with a link id are checked. The code
          // looks first for a forum registry entry under FORUM_GRADE_HANDLE with that link id,
          // then for a thread with that link reference; either match gives the forum link handle.
          boolean isForumOrThreadGradeColumn = false;

          // check if forum
          isForumOrThreadGradeColumn = ForumRegistryEntryDbLoader.Default.getInstance().loadByLinkRefIdAndKey(FORUM_GRADE_HANDLE, item.getLinkId()) != null;

          // if not forum, check if thread
          if (!isForumOrThreadGradeColumn)
          {
            isForumOrThreadGradeColumn = MessageDbLoader.Default.getInstance().loadThreadByLinkRefId(item.getLinkId()) != null;
          }

          if (isForumOrThreadGradeColumn)
          {
            item.setScoreProviderHandle("resource/x-bb-forumlink");
          }
        }

        // update file references for Grade Column
        CSResultSet resultSet = null;

        if (_cxControl.getCanParseVtbeForCsLinks())
        {
          FormattedText description = item.getDescription();
          if (description != null)
          {
            String descriptionText = description.getText();
            // Description text containing content system locations is rewritten by parseVTBEText,
            // which records its link results in resultSet. If parsing throws, the error is logged
            // and the original text is stored again.
            if (CSFileArchiver.containsXythosLocations(descriptionText))
            {
              resultSet = new CSResultSet(_courseId, null, item.getTitle(), "cx.import.copy.link.component.name.grade.column");

              try {
                descriptionText = _cxControl.getContentSystemFileRestorer().parseVTBEText(descriptionText, _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(), CxConfig.Area.GRADEBOOK.toLowerString(), _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), resultSet);
              } catch (Exception e) {
                _cxControl.logError(e, "gradebookimmodule.persist.item.cs_file_error", item.getTitle());
              }                             
              item.setDescription(new FormattedText(descriptionText, description.getType()));             
            }
          }
        }                  

        try
        {
          giDao.persist(item);

          /*
           * if the linkId from the package was the "@X@" placeholder,
           * set it to the item's own id
           */
          if (updateLinkId)
          {
            giDao.updateLinkIdById(item.getId(), item.getId().toExternalString());
          }
        }
        catch (Exception e)
        {
          _cxControl.logError(e, "gradebookimmodule.persist.error", item.getTitle());
          continue;
        }

        Id itemIdAfter = item.getId();
        _cxControl.getContext().registerReference(itemIdBefore, itemIdAfter);

        // resultSet is still null when no description was parsed. It is passed together with the
        // item's new id.
        processCsLinkStatus(resultSet, itemIdAfter);
        
        /**
         * On restore we also import any group attempts for this Grade item
         * And on each assessment attempt we are to also update their groupAttemptId references.
         */
        if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE)
        {
          // Group attempts are imported before the grades, so the attempts in importGradeDetails
          // can resolve their group attempt ids; those that still can't are deferred.
          importGroupAttempts(gb.getGroupAttemptByGradableItemId().get(itemIdBefore));
          importGradeDetails(gb, gradeDetails.get(itemIdBefore), itemIdAfter);
        }

        // Also registered under the OutcomeDefinition data type with the same external string, so
        // references stored that way reach the new item.
        itemIdBefore = new XmlId(itemIdBefore.getContainer(), OutcomeDefinition.DATA_TYPE, itemIdBefore.getExternalString());
        _cxControl.getContext().registerReference(itemIdBefore, itemIdAfter);
      }
      else
      {
        _cxControl.logError("gradebookimmodule.persist.item.schema_not_available", item.getTitle());
      }
    }
  }

  /**
   * Writes the package's settings onto the course's existing settings record by taking over its id
   * and course id. The course's public item is kept unless this is a restore or the course has
   * none. In those cases the package's public item is remapped, and an unresolved one is logged
   * and set to null. When the package has no public item, the Total column found in importItems is
   * used.
   */
  private void importSettings(Gradebook gb)
  {
    GradebookSettings gbSettings = gb.getGradebookSettings();
    if (gbSettings == null)
    {
      return;
    }

    try
    {
      GradebookSettingsDAO settingsDao = GradebookSettingsDAO.get();
      GradebookSettings existingGbSettings = settingsDao.getSettingsForCourse(_courseId);

      // Id, course id and public item should be part of the existing gb settings
      gbSettings.setId(existingGbSettings.getId());
      gbSettings.setCourseId(existingGbSettings.getCourseId());

      Id publicItemId = existingGbSettings.getPublicItemId();
      if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE)
      {
        // On restore the course's public item is dropped, so the package's public item or
        // _publicItem is used instead.
        publicItemId = null;
      }

      if (publicItemId == null || !publicItemId.isSet())
      {
        publicItemId = gbSettings.getPublicItemId();
        if (publicItemId != null && publicItemId.isSet())
        {
          Id newId = _cxControl.processDependency(publicItemId);
          if (newId == null || !newId.isSet())
          {
            String[] args = { "publicItemId:" + publicItemId.getExternalString() };
            _cxControl.logError("gradebookimmodule.persist.displaystgs.public_item_missing", args);
          }
          gbSettings.setPublicItemId(newId);
        }
        else if (_publicItem != null)
        {
          gbSettings.setPublicItemId(_publicItem.getId());
        }
      }

      settingsDao.persist(gbSettings);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "gradebookimmodule.persist.displaystgs.error");
    }
  }

  /**
   * Imports gradebook types, matching them to the target course's system types by title. A package
   * type whose title equals an existing system type's title takes that type's id; any other type
   * is marked user defined. An error while loading existing types aborts every type, while an
   * error persisting one type skips only that type.
   */
  private void importTypes(Gradebook gb)
  {
    List<GradebookType> gbTypes = gb.getTypes();
    if (gbTypes == null || gbTypes.size() == 0)
    {
      return;
    }

    try
    {
      GradebookTypeDAO gbTypeDao = GradebookTypeDAO.get();
      List<GradebookType> existingTypes = gbTypeDao.getGradebookTypeByCourse(_courseId);

      // Get the existing system gradebook type ids from target course
      Map<String, Id> existingTypeIdByTitle = new HashMap<String, Id>();
      for (int i=0; i<existingTypes.size(); i++)
      {
        GradebookType type = existingTypes.get(i);
        if(!type.getUserDefined())
        {
          existingTypeIdByTitle.put(type.getTitle(), type.getId());
        }
      }

      for (GradebookType type : gbTypes)
      {
        // Runs before the title lookup, so the title compared is the possibly converted one.
        updateTitleAndDescription(type);

        Id idBefore = type.getId();

        // For each system gradebook type, we should make sure that the type id is the one in the target course
        Id existingId = existingTypeIdByTitle.get(type.getTitle());
        if (existingId != null && existingId.isSet())
        {
          type.setId(existingId);
        }
        else
        {
          type.setUserDefined(true);
        }

        type.setCourseId(_courseId);

        _cxControl.truncateStrings(type, CxFieldTruncator.Type.GradebookType);

        try
        {
          gbTypeDao.persist(type);
        }
        catch (Exception e)
        {
          _cxControl.logError(e, "gradebookimmodule.persist.categories.error");
          continue;
        }

        Id idAfter = type.getId();
        _cxControl.getContext().registerReference(idBefore, idAfter);

        // Second registration under the OutcomeDefinitionCategory data type, in the same way as
        // for attempts and items.
        idBefore = new XmlId(idBefore.getContainer(), OutcomeDefinitionCategory.DATA_TYPE, idBefore.getExternalString());
        _cxControl.getContext().registerReference(idBefore, idAfter);
      }
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "gradebookimmodule.persist.categories.error");
    }
  }

  /**
   * Uses the same title matching as importTypes, but only for imported schemas not flagged user
   * defined. Those take the id of a course system schema with the same title, while user-defined
   * ones keep their package id. createGradingSchema persists each schema, and symbols are
   * truncated only for tabular schemas that have any.
   */
  private void importGradingSchemas(Gradebook gb)
  {
    List<GradingSchema> gbSchemas = gb.getGradingSchemas();
    if (gbSchemas == null || gbSchemas.size() == 0)
    {
      return;
    }

    GradingSchemaDAO schemaDao = GradingSchemaDAO.get();

    List<GradingSchema> existingSchemas = GradingSchemaDAO.get()
        .getGradingSchemaByCourse(_courseId);
    Map<String, Id> existingScaleIdsByTitle = new HashMap<String, Id>();

    for (GradingSchema existingSchema : existingSchemas)
    {

      if (!existingSchema.isUserDefined())
      {
        existingScaleIdsByTitle.put(existingSchema.getTitle(),
            existingSchema.getId());
      }
    }

    for (GradingSchema schemaToImport : gbSchemas)
    {
      updateTitle(schemaToImport);

      Id idBefore = schemaToImport.getId();

      Id existingId = existingScaleIdsByTitle.get(schemaToImport.getTitle());

      if (!schemaToImport.isUserDefined())
      {
        if ((existingId != null) && existingId.isSet())
        {
          schemaToImport.setId(existingId);
        }
      }

      schemaToImport.setCourseId(_courseId);

      _cxControl.truncateStrings(schemaToImport, CxFieldTruncator.Type.BaseGradingSchema);

      List<GradingSchemaSymbol> symbols = schemaToImport.getSymbols();
      if(schemaToImport.isTabular() && symbols != null && symbols.size() > 0)
      {
        for(GradingSchemaSymbol symbol : symbols)
        {
          _cxControl.truncateStrings(symbol, CxFieldTruncator.Type.GradingSchemaSymbol);
        }
      }

      try
      {
        schemaDao.createGradingSchema(schemaToImport);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.persist.scales.error");
        continue;
      }

      Id idAfter = schemaToImport.getId();
      _cxControl.getContext().registerReference(idBefore, idAfter);

      // Second registration under the OutcomeDefinitionScale data type, with the same external
      // string.
      idBefore = new XmlId(idBefore.getContainer(), OutcomeDefinitionScale.DATA_TYPE, idBefore.getExternalString());
      _cxControl.getContext().registerReference(idBefore, idAfter);
    }
  }

  /**
   * Remaps each formula's item and alias ids to the new items and persists the formula. A formula
   * with no item id is logged as invalid and not persisted. An item or alias id that doesn't
   * resolve is logged and set to null, but the formula is still saved.
   */
  private void importFormulae(Gradebook gb)
  {
    List<CumulativeGradingFormula> formulae = gb.getFormulae();
    if (formulae == null || formulae.size() == 0)
    {
      return;
    }

    CumulativeGradingFormulaDAO dao = CumulativeGradingFormulaDAO.get();

    for (CumulativeGradingFormula formula : formulae)
    {
      Id idBefore = formula.getId();
      Id oldId = formula.getItemId();
      if (oldId != null && oldId.isSet())
      {
        Id newId = _cxControl.processDependency(oldId);
        if (newId == null || !newId.isSet())
        {
          newId = null;
          String[] args =
          { "formulaId:" + idBefore.getExternalString(), oldId.getExternalString() };
          _cxControl.logError("gradebookimmodule.persist.formula.item_missing", args);
        }

        formula.setItemId(newId);

        Map<String, Id> aliases = formula.getAliases();

        for (Map.Entry<String, Id> e : aliases.entrySet())
        {
          oldId = e.getValue();
          if (oldId != null && oldId.isSet())
          {
            Id newAliasId = _cxControl.processDependency(oldId);
            if (newAliasId == null || !newAliasId.isSet())
            {
              newAliasId = null;
              String[] args =
              { "formulaId:" + idBefore.getExternalString(), oldId.getExternalString() };
              _cxControl.logError("gradebookimmodule.persist.formula.alias_missing", args);
            }
            // setValue writes into the formula's own alias map, so the remapped ids are what
            // persist sees.
            e.setValue(newAliasId);
          }
          else
          {
            // An unset alias id is logged and left unchanged in the map.
            _cxControl.logError("gradebookimmodule.persist.formula_alias.invalid", idBefore.getExternalString());
          }
        }

        _cxControl.truncateStrings(formula, CxFieldTruncator.Type.CumulativeGradingFormula);

        try
        {
          dao.persist(formula);
        }
        catch (Exception e)
        {
          _cxControl.logError(e, "gradebookimmodule.persist.formula.error", idBefore.toExternalString());
          continue;
        }

        Id idAfter = formula.getId();

        // Only the plain source id is registered for formulas; there is no second data-type key.
        _cxControl.getContext().registerReference(idBefore, idAfter);
      }
      else
      {
        _cxControl.logError("gradebookimmodule.persist.formula.invalid", idBefore.getExternalString());
      }
    }
  }

  private void addSystemViews()
  {
    GradebookCustomViewDAO dao = GradebookCustomViewDAO.get();
    dao.addSystemStatusCustomViews(_courseId);
  }

  /**
   * Imports custom views. On restore the course's views are deleted first, even when the package
   * has none. Outside restore, views flagged isHasUserIds are skipped. Alias ids are remapped, and
   * an id that resolves to a Group is turned into a GroupView id with the same external string,
   * falling back to the group id if that fails.
   */
  private void importViews(Gradebook gb)
  {
    GradebookCustomViewDAO dao = GradebookCustomViewDAO.get();
    boolean isRestore = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE;

    if (isRestore)
    {
      dao.deleteByCourseId(_courseId);
    }

    List<GradebookCustomView> views = gb.getViews();
    if (views == null || views.size() == 0)
    {
      return;
    }

    for (GradebookCustomView view : views)
    {
      if (!isRestore && view.isHasUserIds())
      {
        continue;
      }

      Id idBefore = view.getId();

      view.setCourseId(_courseId);

      for (Map.Entry<String, Id> entry : view.getAliases().entrySet())
      {
        Id oldId = entry.getValue();
        if (oldId != null && oldId.isSet())
        {
          Id newId = _cxControl.processDependency(oldId);
          if (newId == null || !newId.isSet())
          {
            newId = null;
            String[] args =
            { "formulaId:" + idBefore.getExternalString(), oldId.getExternalString() };
            _cxControl.logError("gradebookimmodule.persist.custom_view.alias_missing", args);
          }
          if (null != newId && Group.DATA_TYPE.equals(newId.getDataType()))
          {
            try
            {
              entry.setValue(Id.generateId(GroupView.DATA_TYPE, newId.getExternalString()));
            }
            catch (PersistenceException e)
            {
              _cxControl.logError(e, "gradebookimmodule.persist.custom_view.error", idBefore.toExternalString());
              entry.setValue(newId);
            }
          }
          else
          {
            entry.setValue(newId);
          }
        }
        else
        {
          _cxControl.logError("gradebookimmodule.persist.custom_view.invalid", idBefore.getExternalString());
        }
      }

      _cxControl.truncateStrings(view, CxFieldTruncator.Type.GradebookCustomView);

      try
      {
        dao.persist(view);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "gradebookimmodule.persist.custom_view.error", idBefore.toExternalString());
        continue;
      }

      Id idAfter = view.getId();

      _cxControl.getContext().registerReference(idBefore, idAfter);
    }
  }
  
  /**
   * Hides the course users that were hidden in the imported gradebook.
   */
  private void importHiddenUsers(Gradebook gb)
  {
    List<Id> hiddenCourseUserIdList = gb.getHiddenCourseUsers();
    if (hiddenCourseUserIdList == null || hiddenCourseUserIdList.size() == 0)
    {
      return;
    }
    
    CourseUserInformationDAO courseUserDao = CourseUserInformationDAO.get();
    
    for (Id hiddenCourseUserId : hiddenCourseUserIdList)
    {
      Id beforeId = hiddenCourseUserId;
      // Each source course user id is remapped. Unresolved ones are warned about and skipped, and
      // a failing hideStudent is logged without stopping the others.
      hiddenCourseUserId = _cxControl.processDependency(hiddenCourseUserId);
      if (hiddenCourseUserId == null || !hiddenCourseUserId.isSet())
      {
        hiddenCourseUserId = null;
        String[] args = { "courseUserId:" + beforeId.getExternalString() };
        _cxControl.logWarning("gradebookimmodule.persist.hidden_users.missing", args);
        continue;
      }
      
      try
      {
        courseUserDao.hideStudent(hiddenCourseUserId);
      }
      catch (Exception e)
      {
        String[] args = { "courseUserId:" + beforeId.toExternalString() };
        _cxControl.logError(e, "gradebookimmodule.persist.hidden_users.error", args);
      }
    }
  }

  /**
   * Persists grading periods in the target course and registers their new ids, which importItems
   * later looks up for each item's grading period. A failed persist skips that period.
   */
  private void importGradingPeriods(Gradebook gb)
  {
    List<GradingPeriod> periods = gb.getGradingPeriods();
    if (periods == null || periods.size() == 0)
    {
      return;
    }
    
    GradingPeriodDAO periodDao = GradingPeriodDAO.get();
    
    for (GradingPeriod period : periods)
    {
      Id beforeId = period.getId();  
      period.setCourseId(_courseId);
      _cxControl.truncateStrings(period, CxFieldTruncator.Type.BaseGradingSchema);
      
      try
      {
        periodDao.persist(period);
      }
      catch (Exception e)
      {
        String[] args = { "gradingPeriodId:" + beforeId.toExternalString() };
        _cxControl.logError(e, "gradebookimmodule.grading_period.persist.error", args);
        continue;
      }
      
      _cxControl.getContext().registerReference(beforeId, period.getId());
    }
    
  }
  
  /**
   * Merges package layouts with the course's layouts by attribute name. A layout whose attribute
   * already has a course layout takes that layout's id, others keep their own, and each is
   * persisted with the target course id. If the course has several layouts for one attribute, the
   * last one loaded wins the map.
   */
  private void importStudentInfoLayouts(Gradebook gb)
  {
    List<GradebookStudentInfoLayout> layouts = gb.getStudentInfoLayouts();
    if (layouts == null || layouts.size() == 0)
    {
      return;
    }
    
    GradebookStudentInfoLayoutDAO layoutDao = GradebookStudentInfoLayoutDAO.get();
    
    Map<String, GradebookStudentInfoLayout> layoutMap = new HashMap<String, GradebookStudentInfoLayout>();
    List<GradebookStudentInfoLayout> existingLayouts = layoutDao.getGradebookStudentInfoLayoutByCourse(_courseId);
    
    if(existingLayouts != null && existingLayouts.size() > 0)
    {
      for(GradebookStudentInfoLayout layout : existingLayouts)
      {
        layoutMap.put(layout.getAttributeName(), layout);
      }
    }
    
    for (GradebookStudentInfoLayout layout : layouts)
    {
      Id beforeId = layout.getId();
      String attributeName = layout.getAttributeName();

      // check if the layout contains one of the attributes that are already set for the course
      if (layoutMap.containsKey(attributeName)) {
        GradebookStudentInfoLayout existingLayout = layoutMap.get(attributeName);
        layout.setId(existingLayout.getId());
      }
      
      layout.setCourseId(_courseId);

      try
      {
        layoutDao.persist(layout);
      }
      catch (Exception e)
      {
        String[] args = { "studentInfoLayoutId:" + beforeId.toExternalString() };
        _cxControl.logError(e, "gradebookimmodule.student_info_layout.persist.error", args);
        continue;
      }
      
      _cxControl.getContext().registerReference(beforeId, layout.getId());
    }
    
  }

  /**
   * Swaps literal titles and descriptions for resource bundle keys when the key exists in the
   * gradebook_type bundle. Example: the title "Weighted Total" gives the candidate
   * "WeightedTotal.name"; if that resolves it becomes the title, and a calculated type also gets
   * "WeightedTotal.description" as its description without that key being checked. Values already
   * ending in .name or .description are left alone.
   */
  private void updateTitleAndDescription(GradebookType type) {
              
    if (!type.getTitle().endsWith(".name")) {
      String title = StringUtil.replace(type.getTitle() + ".name", " ", "");
      if (isValidResource("gradebook_type", title)) {
        if (type.isCalculated()) {
          type.setDescription(StringUtil.replace(type.getTitle() + ".description", " ", ""));
        }
        type.setTitle(title);
      }
    }
    
    if (type.getDescription() != null && !type.getDescription().endsWith(".description")) {
      
      String desc= StringUtil.replace(type.getDescription() + ".description", " ", ""); 
      if (isValidResource("gradebook_type", desc)) {
        type.setDescription(desc);
      }
    }      
  }
  
  /**
   * Works like the type title conversion, but appends .title without removing spaces and checks
   * the gradebook_translator bundle. Example: "Letter" becomes "Letter.title" only if that key
   * resolves.
   */
  private void updateTitle(GradingSchema gs) {
    String title = gs.getTitle();
    
    if (!title.endsWith(".title")) {      
      title = title + ".title";         
      if (isValidResource("gradebook_translator", title)) {
        gs.setTitle(title);
      }
    }            
  }
  
  /**
   * Checks a key against the en_US bundle for the given file. The result of getStringWithDefault
   * is compared with the key itself, so a result equal to the key counts as missing. A null file
   * or key returns false.
   */
  private boolean isValidResource(String file, String key) {
    if (file == null || key == null) {
      return false;
    }
    
    String defaultLocale = LocaleManagerFactory.getInstance().getLocale("en_US").getLocale();
    
    return !key.equals(BundleManagerFactory.getInstance().getBundle(file, defaultLocale).getStringWithDefault(key));
  }
}
