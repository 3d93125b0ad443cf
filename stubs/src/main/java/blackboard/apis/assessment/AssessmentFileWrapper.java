// Stand-in for the host's assessment file API: the file a QTI block or label refers to ("FilePath" in its
// attribute map), a path relative to the course's assessment folder (<course root>/assessment).
package blackboard.apis.assessment;

import blackboard.data.BbAttributes;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.data.qti.asi.common.MaterialFlowBlock;
import blackboard.data.qti.asi.item.ResponseFlowBlock;
import blackboard.data.qti.asi.item.ResponseLabel;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AssessmentFileWrapper
{
    private static final String FILE_PATH = "FilePath";

    private final BbAttributes _holder;

    private AssessmentFileWrapper(BbAttributes holder)
    {
        _holder = holder;
    }

    public static AssessmentFileWrapper findIn(MaterialFlowBlock block) { return wrap(block); }
    public static AssessmentFileWrapper findIn(ResponseFlowBlock block) { return wrap(block); }
    public static AssessmentFileWrapper findIn(ResponseLabel label) { return wrap(label); }

    private static AssessmentFileWrapper wrap(BbObject holder)
    {
        return holder == null ? null : new AssessmentFileWrapper(holder.getBbAttributes());
    }

    public boolean hasAssessmentFile()
    {
        String path = getPath();
        return path != null && !path.isEmpty();
    }

    public String getPath()
    {
        return _holder.getString(FILE_PATH);
    }

    /** The file in the course's assessment folder. */
    public File getFile(String courseId) throws FileSystemException
    {
        return new File(getAssessmentDir(courseId), getPath());
    }

    /** Writes the data into the course's assessment folder, in the path's folder under the name given. */
    public void writeFileDataCx(String courseId, InputStream data, String fileName) throws FileSystemException, IOException
    {
        String parent = new File(getPath()).getParent();
        String path = parent == null ? fileName : parent + File.separator + fileName;
        File target = new File(getAssessmentDir(courseId), path);
        target.getParentFile().mkdirs();
        Files.copy(data, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        _holder.setString(FILE_PATH, path);
    }

    private static File getAssessmentDir(String courseId) throws FileSystemException
    {
        CourseFileManager manager = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
        return new File(manager.getRootDirectory(courseId), "assessment");
    }
}
