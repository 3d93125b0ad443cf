// Stand-in for the host's stored procedures: H2 aliases to small Java methods acting on the store.
package blackboard.db;

import blackboard.data.assessment.CourseAssessment;
import blackboard.data.navigation.CourseToc;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import org.h2.tools.SimpleResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets SQL call these static methods as stored procedures. register binds each SQL name in ALIASES
 * to the method named beside it, and H2 passes the calling connection as the first argument. The
 * two cleanup methods work on whole loaded tables through DbStore, while the content handler
 * methods keep their own course_content_handlers table, created on demand.
 */
public class StoredProcedures
{
    private static final String[][] ALIASES = {
        {"purge_corrupt_asmt_assignment", "purgeCorruptAsmtAssignment"},
        {"fix_course_toc", "fixCourseToc"},
        {"course_content_handlers_cr", "courseContentHandlersCr"}};

    static void register(Connection con) throws SQLException
    {
        try (Statement stmt = con.createStatement())
        {
            for (String[] alias : ALIASES)
            {
                // The class and method are quoted together so that H2 can resolve the static
                // method.
                stmt.execute("CREATE ALIAS IF NOT EXISTS " + alias[0] + " FOR \"" + StoredProcedures.class.getName() + "."
                        + alias[1] + "\"");
            }
        }
    }

    /** Removes the course's assessment assignments whose assessment is no longer stored. */
    public static void purgeCorruptAsmtAssignment(Connection con, long coursePk1) throws PersistenceException
    {
        // Every stored QTI object's id counts as an existing assessment, whatever its kind.
        Set<Id> assessments = new HashSet<>();
        for (AsiObject asi : DbStore.<AsiObject>loadAll(new DbObjectMap(AsiObject.class), con))
        {
            assessments.add(asi.getId());
        }
        DbObjectMap map = new DbObjectMap(CourseAssessment.class);
        for (CourseAssessment ca : DbStore.<CourseAssessment>loadAll(map, con))
        {
            // Rows with an unset course id are skipped, and the course is matched by pk1 alone.
            if (ca.getCourseId().isSet() && ca.getCourseId().getPk1() == coursePk1 && !assessments.contains(ca.getQtiAssessmentId()))
            {
                DbStore.delete(map, ca.getId(), con);
            }
        }
    }

    /** Makes the course menu entry with that label the course's entry point, and no other. */
    public static void fixCourseToc(Connection con, long coursePk1, String label) throws PersistenceException
    {
        DbObjectMap map = new DbObjectMap(CourseToc.class);
        for (CourseToc toc : DbStore.<CourseToc>loadAll(map, con))
        {
            if (toc.getCourseId().isSet() && toc.getCourseId().getPk1() == coursePk1)
            {
                // A null label, or one that no entry has, leaves every menu entry of the course
                // without an entry point.
                toc.setIsEntryPoint(label != null && label.equals(toc.getPersistentLabel()));
                // Every entry of the course is written back, whether or not its flag changed.
                DbStore.persist(map, toc, con);
            }
        }
    }

    /** Records whether a content handler is available in a course; answers the row's pk1. */
    public static ResultSet courseContentHandlersCr(Connection con, long coursePk1, long handlerPk1, String available)
            throws SQLException
    {
        // Deleting before inserting keeps at most one row per course and handler, so the latest
        // call decides availability.
        createHandlersTable(con);
        try (PreparedStatement del = con.prepareStatement(
                "DELETE FROM course_content_handlers WHERE crsmain_pk1 = ? AND content_handlers_pk1 = ?"))
        {
            del.setLong(1, coursePk1);
            del.setLong(2, handlerPk1);
            del.executeUpdate();
        }
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("pk1", Types.BIGINT, 19, 0);
        try (PreparedStatement ins = con.prepareStatement("INSERT INTO course_content_handlers"
                + " (crsmain_pk1, content_handlers_pk1, available_ind) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
        {
            ins.setLong(1, coursePk1);
            ins.setLong(2, handlerPk1);
            ins.setString(3, available);
            ins.executeUpdate();
            try (ResultSet keys = ins.getGeneratedKeys())
            {
                // The insert always produces one generated pk1, which goes back as a single-row,
                // single-column BIGINT result.
                keys.next();
                result.addRow(keys.getLong(1));
            }
        }
        return result;
    }

    /** The pk1s of the content handlers the course has turned off through course_content_handlers_cr. */
    public static Set<Long> handlersOff(Connection given, long coursePk1) throws PersistenceException
    {
        ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
        // When given is null, the method opens and later releases its own connection; a given
        // connection stays open for the caller.
        Connection con = given != null ? given : cm.getConnection();
        try
        {
            createHandlersTable(con);
            Set<Long> off = new HashSet<>();
            try (PreparedStatement q = con.prepareStatement("SELECT content_handlers_pk1 FROM course_content_handlers"
                    + " WHERE crsmain_pk1 = ? AND available_ind = 'N'"))
            {
                q.setLong(1, coursePk1);
                try (ResultSet rs = q.executeQuery())
                {
                    while (rs.next())
                    {
                        // Only rows marked N count, so a handler that was never recorded is absent
                        // from the set.
                        off.add(rs.getLong(1));
                    }
                }
            }
            return off;
        }
        catch (SQLException e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
        finally
        {
            if (given == null)
            {
                cm.releaseConnection(con);
            }
        }
    }

    private static void createHandlersTable(Connection con) throws SQLException
    {
        try (Statement stmt = con.createStatement())
        {
            stmt.execute("CREATE TABLE IF NOT EXISTS course_content_handlers (pk1 BIGINT AUTO_INCREMENT PRIMARY KEY,"
                    + " crsmain_pk1 BIGINT, content_handlers_pk1 BIGINT, available_ind CHAR(1))");
        }
    }
}
