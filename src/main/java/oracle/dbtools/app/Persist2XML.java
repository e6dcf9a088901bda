package oracle.dbtools.app;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the formatter options (a map of names to strings, numbers, booleans and option enums) as an
 * XML file and reads them back.
 */
public class Persist2XML {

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
    try( InputStream is = url.openStream(); XMLDecoder decoder = new XMLDecoder(is) ) {
      Object o = decoder.readObject();
      if( !(o instanceof Map) )
        throw new IOException(url + ": no options map");
      return (Map<String, Object>) o;
    } catch( ArrayIndexOutOfBoundsException e ) { // the decoder's answer to an empty or foreign file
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
