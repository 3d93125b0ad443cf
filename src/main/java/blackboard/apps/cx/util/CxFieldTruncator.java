/*
 * Shortens over-long string properties of an object and logs a warning for each one it shortens.
 * truncate binds a listener to the control and a Type, then passes the target to the validator,
 * which reports constraint violations to that listener. The listener ignores every constraint
 * except Length, cuts the property to its maximum through reflection and logs a formatted message.
 * Type pairs each kind of object with the bundle used to format that message and the warning key
 * passed to the log.
 */
package blackboard.apps.cx.util;

import blackboard.apps.cx.CxControl;
import blackboard.persist.PersistenceException;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;
import blackboard.util.BundleUtil;
import blackboard.util.ReflectionUtil;

import java.lang.annotation.Annotation;

public class CxFieldTruncator{
    /**
     *  Validates target object.  If a field is too long, it will be truncated, and added to
     *  warnings.
     * @param target - the persistable target, i.e., content, blogs, data_validation.content.file, etc.
     * @param cxControl - the Cx Wizard - used for adding warnings to the impex log.
     * @param type - the type of the object being validated, used for bundle lookups.
     */
    public static void truncate(Object target, CxControl cxControl, Type type)
    {
        // A new listener is made on each call, so the control and type given here apply only to
        // this target's violations.
        ConstraintViolationListener listener = new TruncationViolationListener(cxControl, type);
        // The listener does the truncation as violations are reported, writing the shorter value
        // back into the target object itself.
        ValidatorFactory.getInstance(listener).validate(target);
    }

    /**
     * A simple listener that truncates oversized fields, and adds a message to impex warnings.
     */
    private static class TruncationViolationListener implements ConstraintViolationListener
    {
        CxControl _cxControl;
        Type _targetType;
        public TruncationViolationListener(CxControl cxControl, Type targetType)
        {
            _cxControl = cxControl;
            _targetType = targetType;
        }

        public void onConstraintViolation(ConstraintViolation violation)
        {

            Annotation constraint = violation.getConstraint();
            // Other constraint kinds are passed over silently, since only Length supplies a
            // maximum to cut to.
            if (!(constraint instanceof Length))
            {
                return;
            }
            Length lenConstraint = (Length) constraint;
            int maxLength = lenConstraint.max();
            String propertyName = violation.getPropertyName();
            Object target = violation.getTarget();
            try
            {
                // The value is read by property name, so the listener works for any target type
                // without knowing its getters.
                String value = (String) ReflectionUtil.getPropertyValue(propertyName, target);
                // Only values longer than max are changed. For example, with max 100 a
                // 130-character title keeps its first 100 characters. A Length violation whose
                // value is within max changes nothing and logs nothing.
                if (value.length() > maxLength)
                {
                    String truncated = value.substring(0, maxLength);
                    ReflectionUtil.setPropertyValue(propertyName, target, truncated);
                    // The violation's message key and parameters are resolved in this type's
                    // bundle. The warning key and the original, untruncated value are then logged
                    // with the result.
                    String objErrorMsg = BundleUtil.getFormattedMessage(_targetType.getBundleName(), violation.getMessage(), violation.getMessageParams());
                    _cxControl.logWarning((_targetType.getCxWarningMsg()), objErrorMsg, value);
                }
            }
            catch (PersistenceException e)
            {
                // A failed property read or write is logged, and the exception does not propagate
                // out of the listener. The field keeps its old value.
                _cxControl.logException(e);
            }
        }
    }

    /**
     * Several constants share one bundle name but each has its own warning key, so the log can
     * tell which kind of object was truncated.
     */
    public enum Type{
        Announcements("announcement", "cx.truncated.announcement.title"),
        BaseGradingSchema("gradebook2", "cx.truncated.grading.schema"),
        Blog("blogs", "cx.truncated.blogs.journal.title"),
        BlogEntry("blogs", "cx.truncated.blogs.journal.entry.title"),
        CalendarEntry("calendar", "cx.truncated.calendar"),
        CartridgeEntry("data_validation", "cx.truncated.cartridge.entry"),
        Category("assessment", "cx.truncated.category.entry"),
        CollabSession("data_validation", "cx.truncated.collabsession.title"),
        Content("data_validation", "cx.truncated.content"),
        ContentFile("data_validation", "cx.truncated.content.file"),
        CourseAssessmentEntry("assessment", "cx.truncated.courseassessment.entry"),
        CourseMainEntry("course", "cx.truncated.course.main"),
        CumulativeGradingFormula("gradebook2", "cx.truncated.grading.formula"),
        DiscussionBoardForum("discussion_board", "cx.truncated.discussionboard.forum"),
        DiscussionBoardMessage("discussion_board", "cx.truncated.discussionboard.message"),
        GradableItem("gradebook2", "cx.truncated.gradable.item"),
        GradebookCustomView("gradebook2", "cx.truncated.gradebook.custom.view"),
        GradebookType("gradebook2", "cx.truncated.gradebook.type"),
        GradeHistoryEntry("gradebook2", "cx.truncated.grade.history.entry"),
        GradingPeriod("gradebook2", "cx.truncated.grading.period"),
        GradingSchemaSymbol("gradebook2", "cx.truncated.grading.schema.symbol"),
        Group("groups", "cx.truncated.groups.name"),
        GroupSignupSheet("groupsignupsheet", "cx.truncated.group.signup.sheet.name"),
        Link("data_validation", "cx.truncated.link.title");

        private final String _bundleName;
        private final String _cxWarningMsg;

        Type(String bundleName, String cxWarningMsg)
        {
            _bundleName = bundleName;
            _cxWarningMsg = cxWarningMsg;
        }

        public String getBundleName()
        {
            return _bundleName;
        }

        public String getCxWarningMsg()
        {
            return _cxWarningMsg;
        }
    }
}
