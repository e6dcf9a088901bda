/*
 * Declares a sink for generated output, with a preamble opened by file name, objects bracketed by
 * start and end calls, printed lines, and a final finished call.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public interface GenerationOutputStream {

    public void println(String str) throws IOException;
    
    public void startObject(String objTag, String parentOjbTag)  throws Exception;

    public void endObject();
    
    public void finished() throws Exception;
   
    public void startPreamble(String fileName) throws FileNotFoundException, UnsupportedEncodingException ;
    
    public void endPreamble();
}
