// Stand-in for the host's mail address lookups: the system administrator's address (the stored user
// "administrator", else administrator@<bbconfig.webserver.fullhostname>) and a course's instructors.
package blackboard.platform.email;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationServiceFactory;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import java.util.ArrayList;
import java.util.List;

public class EmailUserLoaderUtil
{
    public static InternetAddress loadSystemAdminDesignateInternetAddress() throws AddressException, PersistenceException
    {
        String address = null;
        try
        {
            address = UserDbLoader.Default.getInstance().loadByUserName("administrator").getEmailAddress();
        }
        catch (KeyNotFoundException e)
        {
            // no administrator stored: the host name's administrator address below
        }
        if (address == null || address.isEmpty())
        {
            address = "administrator@" + ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.fullhostname", "localhost");
        }
        return new InternetAddress(address);
    }

    /** The stored users enrolled in the course with the instructor role. */
    public static List<UserEmailView> loadInstructorsByCourseId(Id courseId)
    {
        try
        {
            List<UserEmailView> result = new ArrayList<>();
            for (CourseMembership membership : CourseMembershipDbLoader.Default.getInstance().loadByCourseId(courseId))
            {
                if (membership.getRole() == CourseMembership.Role.INSTRUCTOR)
                {
                    User user = UserDbLoader.Default.getInstance().loadById(membership.getUserId());
                    result.add(new UserEmailView(user));
                }
            }
            return result;
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot load the instructors of " + courseId, e);
        }
    }
}
