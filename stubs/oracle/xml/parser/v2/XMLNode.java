// Stand-in for the maker's XML parser (not used here): a node of an XMLDocument; the JDK's DOM node is handed on behind it (see DomWrap).
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public interface XMLNode extends Node
{
}
