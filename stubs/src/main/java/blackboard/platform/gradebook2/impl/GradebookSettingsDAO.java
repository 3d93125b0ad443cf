// Stand-in for the host's gradebook settings store access: gradebook settings rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradebookSettings;

public class GradebookSettingsDAO extends StoreDAO<GradebookSettings>
{
    private static final GradebookSettingsDAO INSTANCE = new GradebookSettingsDAO();

    private GradebookSettingsDAO()
    {
        super(GradebookSettings.class);
    }

    public static GradebookSettingsDAO get()
    {
        return INSTANCE;
    }

    /** The course's stored settings, or new (not yet stored) settings of the course when it has none. */
    public GradebookSettings getSettingsForCourse(Id courseId)
    {
        for (GradebookSettings settings : loadWhere("CourseId", courseId))
        {
            return settings;
        }
        GradebookSettings settings = new GradebookSettings();
        settings.setCourseId(courseId);
        return settings;
    }
}
