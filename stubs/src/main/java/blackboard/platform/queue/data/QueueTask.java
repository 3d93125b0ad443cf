// Stand-in for the host's queued task bean: type, status, arguments (properties text), title and result text.
package blackboard.platform.queue.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class QueueTask extends BbObject
{
    public static final class Type extends BbEnum
    {
        private Type(String name) { super(name); }

        public static final Type POST_CX_IMPORT_EVENT = new Type("POST_CX_IMPORT_EVENT");
        public static final Type NG_CONVERT_COURSES = new Type("NG_CONVERT_COURSES");
        public static final Type NG_PREVIEW_COURSES = new Type("NG_PREVIEW_COURSES");
        /** The tasks of the host's web pages for a content exchange operation and for a move of course files. */
        public static final Type CONTENT_EXCHANGE = new Type("CONTENT_EXCHANGE");
        public static final Type MOVE_COURSE_FILES = new Type("MOVE_COURSE_FILES");
    }

    public static final class Status extends BbEnum
    {
        private Status(String name) { super(name); }

        public static final Status PENDING = new Status("PENDING");
        public static final Status COMPLETE = new Status("COMPLETE");
        public static final Status COMPLETE_ERRORS = new Status("COMPLETE_ERRORS");
    }

    public Type getType() { return (Type) _bbAttributes.getObject("Type"); }
    public void setType(Type value) { _bbAttributes.setObject("Type", value); }
    public Status getStatus() { return (Status) _bbAttributes.getObject("Status"); }
    public void setStatus(Status value) { _bbAttributes.setObject("Status", value); }
    public String getArguments() { return _bbAttributes.getString("Arguments"); }
    public void setArguments(String value) { _bbAttributes.setString("Arguments", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public void setResults(String value) { _bbAttributes.setString("Results", value); }
    public void setInitiatorUserId(Id value) { _bbAttributes.setId("InitiatorUserId", value); }

    /** The arguments read as properties text (name=value lines); empty when there are none. */
    public Properties getArgumentsAsProperties()
    {
        Properties props = new Properties();
        try
        {
            props.load(new StringReader(_bbAttributes.getSafeString("Arguments")));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return props;
    }
}
