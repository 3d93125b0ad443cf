/*
 * Names for the bb namespace in package manifests: its prefix, its URI, a dom4j Namespace pairing
 * the two, and attribute names built from the prefix, such as "bb:title".
 */
package blackboard.apps.cx.bb.manifest;

import org.dom4j.Namespace;

public class BbManifestConstants
{  
    public static final String STR_XML_BASEURL = "baseurl";
    public static final String STR_XML_BB_NAMESPACE_URI = "http://www.blackboard.com/content-packaging/";
    public static final String STR_XML_BB_NAMESPACE_PRE = "bb";
    public static final Namespace BB_NAMESPACE = new Namespace(STR_XML_BB_NAMESPACE_PRE,STR_XML_BB_NAMESPACE_URI);
    public static final String BB_TITLE_ATTR_LITERAL = STR_XML_BB_NAMESPACE_PRE + ":title";
    public static final String BB_FILE_ATTR_LITERAL = STR_XML_BB_NAMESPACE_PRE + ":file";
}
