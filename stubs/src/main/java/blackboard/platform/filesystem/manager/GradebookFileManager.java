// Stand-in for the host's gradebook file manager: attempt files under the course's file folder,
// attempt/<attemptId>/<c|n|s> for instructor comments, instructor notes and student files.
package blackboard.platform.filesystem.manager;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

public class GradebookFileManager extends FileManager
{
    public File getAttemptDirectory(String courseId, Id attemptId, AttemptFile.FileType fileType)
            throws FileSystemException
    {
        String sub;
        if (fileType == AttemptFile.FileType.INSTRUCTOR_COMMENTS)
        {
            sub = "c";
        }
        else if (fileType == AttemptFile.FileType.INSTRUCTOR_NOTES)
        {
            sub = "n";
        }
        else if (fileType == AttemptFile.FileType.STUDENT)
        {
            sub = "s";
        }
        else
        {
            throw new FileSystemException("Unknown attempt file type " + fileType);
        }
        return new File(getRootDirectory(courseId), "attempt" + File.separator + attemptId.toExternalString()
                + File.separator + sub);
    }
}
