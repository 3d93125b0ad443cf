// Stand-in for the host's content system web address: finds the file id in a link such as "/xid-7_1".
package com.xythos.webui;

import blackboard.cms.xythos.XythosUtil;

public class BbWebuiURL
{
    private final String _url;

    public BbWebuiURL(String url)
    {
        _url = url;
    }

    /** The id in the address, or null when it holds none. */
    public String getXythosId()
    {
        return XythosUtil.findXid(_url);
    }
}
