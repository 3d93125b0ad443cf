// Stand-in for the host's built-in content handlers: each a handle under resource/x-bb-.
package blackboard.platform.plugin;

public final class ContentHandlerInfo
{
    public static final ContentHandlerInfo Assignment = new ContentHandlerInfo("resource/x-bb-assignment");
    public static final ContentHandlerInfo ContentFile = new ContentHandlerInfo("resource/x-bb-contentfile");
    public static final ContentHandlerInfo CourseLink = new ContentHandlerInfo("resource/x-bb-courselink");
    public static final ContentHandlerInfo Folder = new ContentHandlerInfo("resource/x-bb-folder");
    public static final ContentHandlerInfo LearningUnit = new ContentHandlerInfo("resource/x-bb-learningunit");
    public static final ContentHandlerInfo LessonPlan = new ContentHandlerInfo("resource/x-bb-lessonplan");
    public static final ContentHandlerInfo Survey = new ContentHandlerInfo("resource/x-bb-survey");
    public static final ContentHandlerInfo Test = new ContentHandlerInfo("resource/x-bb-test");

    private final String _handle;

    private ContentHandlerInfo(String handle)
    {
        _handle = handle;
    }

    public String getHandle()
    {
        return _handle;
    }
}
