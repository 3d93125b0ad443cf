// Stand-in for the host's base of attached files: a name, a size and where the file is kept.
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;

public abstract class AbstractContentFile extends BbObject
{
    public static final class StorageType extends BbEnum
    {
        private StorageType(String name) { super(name); }

        /** In the course's own folder. */
        public static final StorageType LOCAL = new StorageType("LOCAL");
        /** In the content collection. */
        public static final StorageType CS = new StorageType("CS");
    }

    protected AbstractContentFile()
    {
        setStorageType(StorageType.LOCAL);
    }

    public String getName() { return _bbAttributes.getString("Name"); }
    public void setName(String value) { _bbAttributes.setString("Name", value); }
    public long getSize() { return _bbAttributes.getObject("Size") == null ? 0L : (Long) _bbAttributes.getObject("Size"); }
    public void setSize(long value) { _bbAttributes.setObject("Size", value); }
    public StorageType getStorageType() { return (StorageType) _bbAttributes.getBbEnum("StorageType"); }
    public void setStorageType(StorageType value) { _bbAttributes.setBbEnum("StorageType", value); }
}
