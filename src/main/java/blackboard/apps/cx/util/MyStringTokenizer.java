package blackboard.apps.cx.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A String Tokenizer that supports multiple character delimiters.
 */
public class MyStringTokenizer {

    /* Linked list */
    private final LinkedList<String> _tokList;

    /**
     * Constructor.
     * @param str    the String to be parsed.
     * @param delim  the delimiter String.
     */
    public MyStringTokenizer(String str, String delim)
    {
        // Unlike java.util.StringTokenizer, the whole delimiter string is one separator, and empty
        // tokens between adjacent delimiters are kept.
        _tokList = new LinkedList<String>();
        int index = 0, startIndex = 0;
        int strLength   = str.length();
        int delimLength = delim.length();
        // The loop stops once startIndex passes the end, so a delimiter found at the very end
        // still ends the loop cleanly; an empty delimiter would never advance startIndex, so it
        // must be non-empty.
        for (;(startIndex < strLength) &&
                (index = str.indexOf(delim,startIndex)) != -1;
                startIndex = index + delimLength)
        {
            if (index == startIndex)
                _tokList.add("");
            else
                _tokList.add(str.substring(startIndex,index));
        }
        // There is always one final token, so "a,,b," with delimiter "," gives "a", "", "b", "",
        // and an empty input gives a single "".
        if (startIndex >= strLength)
            _tokList.add("");
        else
            _tokList.add(str.substring(startIndex));
    }

    /**
     * Returns true if more tokens remain.
     * @return true if more tokens remain; otherwise false
     */
    public boolean hasMoreTokens()
    {
        return !_tokList.isEmpty();
    }

    /**
     * Removes and returns the first token.
     * @return the next token
     * @throws NoSuchElementException if there are no more tokens
     */
    public String nextToken()
            throws NoSuchElementException
    {
        if (hasMoreTokens())
            return _tokList.removeFirst();
        // This mirrors StringTokenizer, so callers should check hasMoreTokens() first.
        throw new NoSuchElementException();
    }
}
