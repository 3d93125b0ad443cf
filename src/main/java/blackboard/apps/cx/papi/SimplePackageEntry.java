package blackboard.apps.cx.papi;

/**
 * Implementation of a PackageEntry
 *
 */
public abstract class SimplePackageEntry implements PackageEntry {
    /**
     * Object referred to by the Package File entry.
     */
    private Object _obj = null;

    /**
     * Creates an entry for the given object.
     *
     * @param object The object
     */
    public SimplePackageEntry(Object object) {
	    // Stores the reference as given, and null is accepted. getObj returns this same object.
	    _obj = object;
    }

    @Override
    public Object getObj() {
	    return _obj;
    }
        
}
