/*
 * Marks table-of-contents items that stand for a fixed section. buildPlaceHolder adds to an
 * organization an item with the type's placeholder title and no identifierref, and
 * checkPlaceHolder recognises such an item by its empty ref and its title, returning its Type or
 * null.
 */
package blackboard.apps.cx.bb.manifest;

import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Organization;
import blackboard.util.StringUtil;

public class OrgPlaceHolder
{   
    public static enum Type{
        StaffInfo("placeholder/staff-info"),;
        
        
        Type(String titleStr)
        {
            _titleStr = titleStr;
        }
        
        protected String getTitle()
        {
            return _titleStr;
        }
        
        /**
         * Matches ignoring case; empty and unknown titles both give null.
         */
        protected static Type fromTitle(String title)
        {
            if(StringUtil.isEmpty(title))
            {
                return null;
            }
            
            Type result = null;
            for( Type type : Type.values() )
            {
                if(title.equalsIgnoreCase(type.getTitle()))
                {
                    result = type;
                    break;
                }
            }
            return result;
        }
        
        private String _titleStr = null;
    }
    
    public static final Item buildPlaceHolder(Type type, Organization parent, IdCreator idCreator)
    {
        // The new item is also appended to parent, so callers need not add it themselves.
        Item item = new Item(parent, idCreator.createItemId());
        
        item.setTitle(type.getTitle());
        item.setIdentifierRef(null);
        
        parent.addItem(item);
        
        return item;
    }

    public static final Type checkPlaceHolder(Item item)
    {
        Type type = null;
        
        // An item with any identifierref is never a placeholder, whatever its title.
        if(StringUtil.isEmpty(item.getIdentifierRef()))
        {
            type = Type.fromTitle(item.getTitle());
        }
        
        return type;
    }
}
