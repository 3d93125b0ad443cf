// Stand-in for the host's grading schema store access: grading schema rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradingSchema;

import java.util.List;

public class GradingSchemaDAO extends StoreDAO<GradingSchema>
{
    private static final GradingSchemaDAO INSTANCE = new GradingSchemaDAO();

    private GradingSchemaDAO()
    {
        super(GradingSchema.class);
    }

    public static GradingSchemaDAO get()
    {
        return INSTANCE;
    }

    public List<GradingSchema> getGradingSchemaByCourse(Id courseId)
    {
        return loadWhere("CourseId", courseId);
    }

    /** Stores the schema: a new one, or the existing one its id names. */
    public void createGradingSchema(GradingSchema schema)
    {
        persist(schema);
    }
}
