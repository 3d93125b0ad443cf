// Stand-in for the host's formatted text: a text and the type it is written in.
package blackboard.base;

import java.io.Serializable;

public class FormattedText implements Serializable
{
    public static final class Type extends BbEnum
    {
        private Type(String name)
        {
            super(name);
        }

        public static final Type SMART_TEXT = new Type("SMART_TEXT");
        public static final Type PLAIN_TEXT = new Type("PLAIN_TEXT");
        public static final Type HTML = new Type("HTML");
    }

    private final String _text;
    private final Type _type;

    public FormattedText(String text, Type type)
    {
        _text = text;
        _type = type;
    }

    public String getText()
    {
        return _text;
    }

    public Type getType()
    {
        return _type;
    }
}
