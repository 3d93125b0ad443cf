/*
 * Sets which content handlers are available in the target course from the list of handlers carried
 * in the package. Every handler the course can use, except five with fixed availability, is
 * written through the stored procedure course_content_handlers_cr. A handler is marked available
 * when its handle appears in the package and unavailable otherwise. All queries run on the
 * import's shared connection.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.Course;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <b>ContentHandlerImModule</b>
 * <p>
 * Content handler import module class
 *
 * Relies on stored procedure 'course_content_handlers_cr' to exist
 */
public class ContentHandlerImModule extends ImModule
{
    /**
     * Module constructor
     * @param cxPackageProps CxPackageProps instance
     * @param cxControl CxControl instance
     */
    public ContentHandlerImModule(CxPackageProps cxPackageProps,
                                  CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /**
     * Persists data
     * @param entry PackageEntry instance
     */
    public void doImport(PackageEntry entry)
    {
        try
        {
            // The entry must hold a list of ContentHandler; any exception, including one from a
            // single query, abandons the rest of the loop and is logged once below.
            List<ContentHandler> list = (List<ContentHandler>)entry.getObj();

            Connection connection = _cxControl.getConnection();

             BbPersistenceManager bbPm =
                _cxControl.getDbPm();

            ContentHandlerDbLoader cLoader =
                (ContentHandlerDbLoader)bbPm.getLoader("ContentHandlerDbLoader");


            // Get the course to pass into the loadAvailableByCourse...
            // This we can do here, as it will be made available for each import
            // operation
            CourseDbLoader courseLoader =
                (CourseDbLoader)_cxControl.getDbPm().getLoader("CourseDbLoader");
            // The course is loaded only to ask which handlers are available to it.
            Course course = courseLoader.loadById(_courseId, connection);

            // Get the list of all available for the course
            List<ContentHandler> fullList = cLoader.loadAvailableByCourse(course, connection);

            // Create a map with imported entries
            // Insert all into preparation for setting availability
            Map<String, String> hMap = new HashMap<String, String>();
            int iMax = list.size();

            for (int i = 0; i < iMax; i++)
            {
                ContentHandler ch = list.get(i);
                // Only the keys are consulted; duplicate handles in the package collapse to one
                // key.
                hMap.put(ch.getHandle(), "Y");
            }

            for (Iterator<ContentHandler> iterObj = fullList.iterator();iterObj.hasNext();)
            {
                ContentHandler obj = iterObj.next();

                // Exclude the content handlers with hardcoded availability
                if (ContentHandlerInfo.Folder.getHandle().equals(obj.getHandle()) ||
                    ContentHandlerInfo.CourseLink.getHandle().equals(obj.getHandle()) ||
                    ContentHandlerInfo.ContentFile.getHandle().equals(obj.getHandle()) ||
                    ContentHandlerInfo.LearningUnit.getHandle().equals(obj.getHandle()) ||
                    ContentHandlerInfo.LessonPlan.getHandle().equals(obj.getHandle())
                )
                {
                    continue;
                }

                // Example: the package lists handles A and B, and the course offers A, C and
                // Folder. A is written as available, C as unavailable, and Folder is left
                // untouched. B is ignored because the course does not offer it.
                boolean avail = hMap.containsKey(obj.getHandle());
                _cxControl.getDbPm().runDbQuery(new CourseContentHandlerQuery(_courseId,
                                                                obj.getId(),
                                                                avail),
                                                                connection);
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "contenthandlerimmodule.persist.error");
        }
    }

    /**
     * Stored procedure call that writes one course-handler availability row. Parameter names are
     * registered in constructor order, and marshallParams binds each one by getColumnPosition of
     * that name.
     */
    private static class CourseContentHandlerQuery
        extends StoredProcedureQuery
    {
        private static final String COURSE_ID_PARAMETER = "crsmain_pk1";
        private static final String CONTENT_HANDLER_ID = "content_handlers_pk1";
        private static final String AVAILABLE_IND = "available_ind";
        private static final String ID = "pk1";

        private final Id _crsId;
        private final Id _handlerId;
        private final boolean _available;

        public CourseContentHandlerQuery(Id crs, Id handler, boolean avail)
        {
            super("course_content_handlers_cr");

            addInputParameter(COURSE_ID_PARAMETER);
            addInputParameter(CONTENT_HANDLER_ID);
            addInputParameter(AVAILABLE_IND);
            addOutputParameter(ID);

            _crsId = crs;
            _handlerId = handler;
            _available = avail;
        }

         /**
          * The boolean is stored as a Y/N string; the pk1 output is registered as INTEGER only
          * when the query does not use a result set.
          */
         protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            // IN
            Bb5Util.setId(stmt, getColumnPosition(COURSE_ID_PARAMETER), _crsId);
            Bb5Util.setId(stmt, getColumnPosition(CONTENT_HANDLER_ID), _handlerId);
            DbUtil.setString(stmt, getColumnPosition(AVAILABLE_IND), DbUtil.booleanToYN(_available));

            // OUT
            if (!getUseResultSet())
            {
                stmt.registerOutParameter(getColumnPosition(ID), java.sql.Types.INTEGER);
            }
        }
    }
}
