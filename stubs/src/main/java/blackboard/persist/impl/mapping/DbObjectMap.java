// Stand-in for the host's object-to-table map: each bean type has one table in the stand-in store.
package blackboard.persist.impl.mapping;

public class DbObjectMap
{
    private final Class<?> _beanClass;

    public DbObjectMap(Class<?> beanClass)
    {
        _beanClass = beanClass;
    }

    public Class<?> getBeanClass()
    {
        return _beanClass;
    }

    /** The last package name and the simple name, e.g. user_User for blackboard.data.user.User. */
    public String getTableName()
    {
        String pkg = _beanClass.getPackage().getName();
        return pkg.substring(pkg.lastIndexOf('.') + 1) + "_" + _beanClass.getSimpleName();
    }
}
