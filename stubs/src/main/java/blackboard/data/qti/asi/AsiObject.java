// Stand-in for the host's stored QTI object: one node of an assessment tree (assessment, section or item) with
// its metadata and the id of the node that contains it. The node itself (getData) is kept in a field, not the
// attribute map: in the store it is serialized with this object, in a package it travels as the QTI tree.
package blackboard.data.qti.asi;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class AsiObject extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(AsiObject.class);

    private Object _data;

    public Object getData() { return _data; }
    public void setData(Object data) { _data = data; }

    public Id getContainerId() { return _bbAttributes.getSafeId("ContainerId"); }
    public void setContainerId(Id value) { _bbAttributes.setId("ContainerId", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public void setObjectBankId(Id value) { _bbAttributes.setId("ObjectBankId", value); }
    public void setQtiExtraDataRequired(boolean value) { _bbAttributes.setBoolean("QtiExtraDataRequired", value); }

    /** The metadata, made empty on first use. */
    public AsiMetadata getMetadata()
    {
        AsiMetadata metadata = (AsiMetadata) _bbAttributes.getBbObject("Metadata");
        if (metadata == null)
        {
            metadata = new AsiMetadata();
            _bbAttributes.setBbObject("Metadata", metadata);
        }
        return metadata;
    }
}
