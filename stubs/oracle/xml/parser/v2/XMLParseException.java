// Stand-in for the maker's XML parser (not used here): the parse error it reports, a SAXParseException.
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException(SAXParseException cause)
  {
    super(cause.getMessage(), cause.getPublicId(), cause.getSystemId(), cause.getLineNumber(), cause.getColumnNumber(), cause);
  }
}
