// Stand-in for the host's gradebook custom view store access: gradebook custom view rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradebookCustomView;

public class GradebookCustomViewDAO extends StoreDAO<GradebookCustomView>
{
    private static final GradebookCustomViewDAO INSTANCE = new GradebookCustomViewDAO();

    private GradebookCustomViewDAO()
    {
        super(GradebookCustomView.class);
    }

    public static GradebookCustomViewDAO get()
    {
        return INSTANCE;
    }

    public void deleteByCourseId(Id courseId)
    {
        deleteWhere(view -> view.getCourseId().equals(courseId));
    }

    /** The host adds its built-in status views here; the stand-in host has none, so there is nothing to add. */
    public void addSystemStatusCustomViews(Id courseId)
    {
    }
}
