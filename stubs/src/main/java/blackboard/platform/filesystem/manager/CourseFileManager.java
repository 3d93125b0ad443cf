// Stand-in for the host's course file manager: folders under the course's file folder.
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

public class CourseFileManager extends FileManager
{
    /** The web path of the course folder, ending in '/'. */
    public String getWebRootDirectory(String courseId)
    {
        return "/courses/" + courseId + "/";
    }

    public File getMessagingDirectory(String courseId) throws FileSystemException
    {
        return new File(getRootDirectory(courseId), "messaging");
    }

    /** The banner folder of a course page (tab); the course is found by its id in the store. */
    public File getPageBannerDirectory(Id courseId, Id tabId) throws FileSystemException
    {
        try
        {
            String courseName = CourseDbLoader.Default.getInstance().loadById(courseId).getCourseId();
            return new File(getRootDirectory(courseName), "pagebanner" + File.separator + tabId.toExternalString());
        }
        catch (PersistenceException e)
        {
            throw new FileSystemException("No course " + courseId + ": " + e.getMessage(), e);
        }
    }
}
