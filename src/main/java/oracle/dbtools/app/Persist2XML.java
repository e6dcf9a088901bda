package oracle.dbtools.app;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Saves the formatter options (a map of names to strings, numbers, booleans and option enums) as an
 * XML file and reads them back.
 */
public class Persist2XML {
  /** The elements of the values that write() puts in a file, beside the map, its puts and its enums. */
  private static final List<String> VALUES = Arrays.asList("class", "null", "string", "char", "boolean", "byte", "short", "int", "long", "float", "double");

  public static void write( URL url, Map<String, Object> options ) throws IOException {
    byte[] xml = dumpXML(new HashMap<String, Object>(options)).getBytes(StandardCharsets.UTF_8);
    if( "file".equals(url.getProtocol()) ) {
      try {
        File file = new File(url.toURI());
        if( file.getParentFile() != null )
          file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml);
      } catch( URISyntaxException e ) {
        throw new IOException(e);
      }
    } else {
      java.net.URLConnection c = url.openConnection();
      c.setDoOutput(true);
      try( OutputStream os = c.getOutputStream() ) {
        os.write(xml);
      }
      c.getInputStream().close();
    }
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Object> read( URL url ) throws IOException {
    byte[] xml;
    try( InputStream is = url.openStream() ) {
      xml = is.readAllBytes();
    }
    check(url, xml);
    try( XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml)) ) {
      Object o = decoder.readObject();
      if( !(o instanceof Map) )
        throw new IOException(url + ": no options map");
      return (Map<String, Object>) o;
    } catch( ArrayIndexOutOfBoundsException e ) { // the decoder's answer to an empty or foreign file
      throw new IOException(url + ": no options map", e);
    }
  }

  /**
   * Refuses a file that holds more than write() puts there (a map of names to values and enums), since
   * the decoder creates each class and calls each method that a file names.
   */
  private static void check( URL url, byte[] xml ) throws IOException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // what is checked is what is decoded
      factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
        private final Deque<String> open = new ArrayDeque<String>();

        @Override
        public void startElement( String uri, String localName, String name, Attributes attributes ) throws SAXException {
          String parent = open.isEmpty() ? "" : open.peek();
          String type = attributes.getValue("class");
          String method = attributes.getValue("method");
          String idref = attributes.getValue("idref");
          String role = name;
          boolean known;
          if( name.equals("java") )
            known = parent.isEmpty() && (type == null || type.equals("java.beans.XMLDecoder")) && method == null && idref == null;
          else if( name.equals("void") ) // a put into the map
            known = parent.equals("map") && "put".equals(method) && type == null && idref == null;
          else if( name.equals("object") ) {
            role = "java.util.HashMap".equals(type) && method == null && idref == null ? "map"
                : "java.lang.Enum".equals(type) && "valueOf".equals(method) && idref == null ? "enum"
                : type == null && method == null && idref != null ? "idref" : null;
            known = role != null && (parent.equals("java") || parent.equals("void"));
          } else
            known = (VALUES.contains(name) && (parent.equals("void") || parent.equals("enum")) || name.equals("char") && parent.equals("string"))
                && type == null && method == null && idref == null;
          for( int i = 0; known && i < attributes.getLength(); i++ )
            known = Arrays.asList("class", "method", "idref", "id", "version", "code").contains(attributes.getQName(i));
          if( !known )
            throw new SAXException("<" + name + "> not in an options file");
          open.push(role);
        }

        @Override
        public void endElement( String uri, String localName, String name ) {
          open.pop();
        }
      });
    } catch( ParserConfigurationException | SAXException e ) {
      throw new IOException(url + ": no options map", e);
    }
  }

  /**
   * The XML text of the object.
   */
  private static String dumpXML( Object o ) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try( XMLEncoder encoder = new XMLEncoder(bos, "UTF-8", true, 0) ) {
      encoder.writeObject(o);
    }
    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
  }
}
