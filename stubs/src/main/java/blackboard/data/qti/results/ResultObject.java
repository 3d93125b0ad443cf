// Stand-in for the host's stored QTI result: one node of an attempt's result tree (the answers and scores it
// holds stay in the attribute map), with the ids of its container, its course and the QTI object it answers.
package blackboard.data.qti.results;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ResultObject extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(ResultObject.class);

    public Id getAsiObjectId() { return _bbAttributes.getSafeId("AsiObjectId"); }
    public void setAsiObjectId(Id value) { _bbAttributes.setId("AsiObjectId", value); }
    public Id getContainerId() { return _bbAttributes.getId("ContainerId"); }
    public void setContainerId(Id value) { _bbAttributes.setId("ContainerId", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }

    /** The metadata, made empty on first use. */
    public ResultMetadata getMetadata()
    {
        ResultMetadata metadata = (ResultMetadata) _bbAttributes.getBbObject("Metadata");
        if (metadata == null)
        {
            metadata = new ResultMetadata();
            _bbAttributes.setBbObject("Metadata", metadata);
        }
        return metadata;
    }
}
