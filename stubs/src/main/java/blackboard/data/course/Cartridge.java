// Stand-in for the host's publisher cartridge bean: identifier, publisher, title and the e-pack values.
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;

public class Cartridge extends BbObject
{
    public static final class Type extends BbEnum
    {
        private Type(String name) { super(name); }

        public static final Type DEFAULT = (Type) defineDefault(new Type("DEFAULT"));
        public static final Type EPACK = new Type("EPACK");

        public static Type fromExternalString(String name)
        {
            return (Type) fromExternalString(name, Type.class);
        }
    }

    public String getIdentifier() { return _bbAttributes.getString("Identifier"); }
    public void setIdentifier(String value) { _bbAttributes.setString("Identifier", value); }
    public String getPublisherName() { return _bbAttributes.getString("PublisherName"); }
    public void setPublisherName(String value) { _bbAttributes.setString("PublisherName", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public Type getType() { Type type = (Type) _bbAttributes.getBbEnum("Type"); return type == null ? Type.DEFAULT : type; }
    public void setType(Type value) { _bbAttributes.setBbEnum("Type", value); }
    public String getRequestUrl() { return _bbAttributes.getString("RequestUrl"); }
    public void setRequestUrl(String value) { _bbAttributes.setString("RequestUrl", value); }
    public String getSecret() { return _bbAttributes.getString("Secret"); }
    public void setSecret(String value) { _bbAttributes.setString("Secret", value); }
    public String getSerialNo() { return _bbAttributes.getString("SerialNo"); }
    public void setSerialNo(String value) { _bbAttributes.setString("SerialNo", value); }
    public String getLicenseText() { return _bbAttributes.getString("LicenseText"); }
    public void setLicenseText(String value) { _bbAttributes.setString("LicenseText", value); }
    public long getInstId() { Object v = _bbAttributes.getObject("InstId"); return v instanceof Number ? ((Number) v).longValue() : 0L; }
    public long getOrgId() { Object v = _bbAttributes.getObject("OrgId"); return v instanceof Number ? ((Number) v).longValue() : 0L; }
}
