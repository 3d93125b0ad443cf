// Stand-in for the host's data source bean: a batch uid and a description.
package blackboard.admin.data.datasource;

import blackboard.data.BbObject;

public class DataSource extends BbObject
{
    public String getBatchUid() { return _bbAttributes.getString("BatchUid"); }
    public void setBatchUid(String value) { _bbAttributes.setString("BatchUid", value); }
    public void setDescription(String value) { _bbAttributes.setString("Description", value); }
}
