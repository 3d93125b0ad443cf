// Stand-in for the host's institution (portal) role bean: a role id and its label.
package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * Keeps the role id, label and default flag only in the attribute map, and getPersistentLabel
 * returns exactly the string setLabel stored.
 */
public class PortalRole extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(PortalRole.class);

    public String getRoleID() { return _bbAttributes.getString("RoleID"); }
    public void setRoleID(String value) { _bbAttributes.setString("RoleID", value); }
    public String getPersistentLabel() { return _bbAttributes.getString("Label"); }
    public void setLabel(String value) { _bbAttributes.setString("Label", value); }
    public boolean getIsDefault() { return _bbAttributes.getSafeBoolean("IsDefault"); }
    public void setIsDefault(boolean value) { _bbAttributes.setBoolean("IsDefault", value); }
}
