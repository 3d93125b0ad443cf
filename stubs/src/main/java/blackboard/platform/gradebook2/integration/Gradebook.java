// Stand-in for the host's gradebook of a course, as exported and imported whole: columns, types, schemas,
// periods, formulae, views, settings, layouts and, with user data, grades, attempts, group attempts, hidden
// users and grade history. The lists are kept in the attribute map; the maps by id are built from them.
package blackboard.platform.gradebook2.integration;

import blackboard.data.BbObject;
import blackboard.persist.Id;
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
import blackboard.platform.gradebook2.GroupAttempt;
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
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class Gradebook extends BbObject
{
    private static final String GRADES = "GradeDetailList";
    private static final String ATTEMPTS = "Attempts";
    private static final String GROUP_ATTEMPTS = "GroupAttempts";
    private static final String HIDDEN_USERS = "HiddenCourseUsers";
    private static final String COURSE_USER_IDS = "CourseUserIds";
    private static final String HISTORY = "GradeHistoryEntries";

    /** The course's gradebook from the stand-in store. */
    public static Gradebook getInstance(Id courseId, boolean includeUserData, boolean includeHistory)
    {
        Gradebook gb = new Gradebook();
        gb.setCourseId(courseId);
        List<GradableItem> items = GradableItemDAO.get().getGradableItemByCourse(courseId);
        Set<Id> itemIds = new HashSet<>();
        items.forEach(item -> itemIds.add(item.getId()));
        gb._bbAttributes.setObject("GradableItems", items);
        gb._bbAttributes.setObject("Types", GradebookTypeDAO.get().getGradebookTypeByCourse(courseId));
        gb._bbAttributes.setObject("GradingSchemas", GradingSchemaDAO.get().getGradingSchemaByCourse(courseId));
        gb._bbAttributes.setObject("GradingPeriods", GradingPeriodDAO.get().loadWhere("CourseId", courseId));
        gb._bbAttributes.setObject("Formulae", CumulativeGradingFormulaDAO.get().loadWhere(f -> itemIds.contains(f.getItemId())));
        gb._bbAttributes.setObject("Views", GradebookCustomViewDAO.get().loadWhere("CourseId", courseId));
        gb._bbAttributes.setObject("StudentInfoLayouts", GradebookStudentInfoLayoutDAO.get().getGradebookStudentInfoLayoutByCourse(courseId));
        GradebookSettings settings = GradebookSettingsDAO.get().getSettingsForCourse(courseId);
        if (settings.getId().isSet())
        {
            gb._bbAttributes.setBbObject("GradebookSettings", settings);
        }
        if (includeUserData)
        {
            List<GradeDetail> grades = GradeDetailDAO.get().loadWhere(g -> itemIds.contains(g.getGradableItemId()));
            Set<Id> gradeIds = new HashSet<>();
            grades.forEach(grade -> gradeIds.add(grade.getId()));
            gb._bbAttributes.setObject(GRADES, grades);
            gb._bbAttributes.setObject(ATTEMPTS, FullAttemptDAO.get().loadWhere(a -> gradeIds.contains(a.getGradeId())));
            gb._bbAttributes.setObject(GROUP_ATTEMPTS, GroupAttemptDAO.get().loadByCourse(courseId));
            gb._bbAttributes.setObject(HIDDEN_USERS, CourseUserInformationDAO.get().getHiddenCourseUserIds(courseId));
            if (includeHistory)
            {
                gb._bbAttributes.setObject(HISTORY, GradeHistoryDAO.get().loadWhere(h -> itemIds.contains(h.getGradableItemId())));
            }
        }
        return gb;
    }

    /** Drops the user data (and the grade history) unless asked to keep it. */
    public void retainUserData(boolean userData, boolean history)
    {
        if (!userData)
        {
            for (String name : new String[] {GRADES, ATTEMPTS, GROUP_ATTEMPTS, HIDDEN_USERS, COURSE_USER_IDS})
            {
                _bbAttributes.setObject(name, null);
            }
        }
        if (!userData || !history)
        {
            _bbAttributes.setObject(HISTORY, null);
        }
    }

    /** Lets go of everything but the course id, once the gradebook is written. */
    public void clearMemory()
    {
        _bbAttributes.getValues().keySet().removeIf(name -> !name.equals("CourseId"));
    }

    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public List<GradableItem> getGradableItems() { return list("GradableItems"); }
    public List<GradebookType> getTypes() { return list("Types"); }
    public List<GradingSchema> getGradingSchemas() { return list("GradingSchemas"); }
    public List<GradingPeriod> getGradingPeriods() { return list("GradingPeriods"); }
    public List<CumulativeGradingFormula> getFormulae() { return list("Formulae"); }
    public List<GradebookCustomView> getViews() { return list("Views"); }
    public List<GradebookStudentInfoLayout> getStudentInfoLayouts() { return list("StudentInfoLayouts"); }
    public GradebookSettings getGradebookSettings() { return (GradebookSettings) _bbAttributes.getBbObject("GradebookSettings"); }
    public List<GradeHistoryEntry> getGradeHistoryEntries() { return list(HISTORY); }
    public List<Id> getHiddenCourseUsers() { return list(HIDDEN_USERS); }

    /** The grades of each column, by column id. */
    public Map<Id, List<GradeDetail>> getGradeDetails() { return byId(list(GRADES), GradeDetail::getGradableItemId); }

    /** The attempts of each grade, by grade id. */
    public Map<Id, List<FullAttempt>> getAttemptDetails() { return byId(list(ATTEMPTS), FullAttempt::getGradeId); }

    /** The group attempts of each column, by column id. */
    public Map<Id, List<GroupAttempt>> getGroupAttemptByGradableItemId() { return byId(list(GROUP_ATTEMPTS), GroupAttempt::getGradableItemId); }

    /** The course user a grade of an older-format gradebook belongs to, as the package names it; null if none. */
    @SuppressWarnings("unchecked")
    public Id getCourseUserId(Id gradeId)
    {
        Map<String, Id> ids = (Map<String, Id>) _bbAttributes.getObject(COURSE_USER_IDS);
        return ids == null ? null : ids.get(gradeId.toExternalString());
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String name)
    {
        List<T> list = (List<T>) _bbAttributes.getObject(name);
        if (list == null)
        {
            list = new ArrayList<>();
            _bbAttributes.setObject(name, list);
        }
        return list;
    }

    private static <T> Map<Id, List<T>> byId(List<T> values, Function<T, Id> key)
    {
        Map<Id, List<T>> map = new LinkedHashMap<>();
        for (T value : values)
        {
            map.computeIfAbsent(key.apply(value), k -> new ArrayList<>()).add(value);
        }
        return map;
    }
}
