/*
 * Holds one user script for an extract run: its file path, character encoding, a numeric code for
 * when it runs, and an include flag. The six EXEC_ codes map one-to-one onto the TYPE_ strings
 * written to XML and onto localized display names. getType and getName go from code to string, and
 * the static getExecuteWhen goes back from string to code through XML_IDS. toXML writes the script
 * as a <script> element built from getType, getUrl and getIndent, so a code outside the six gives
 * an empty execWhen value.
 */
package oracle.dbtools.raptor.extract.models;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.extract.ExtractResources;

public class ExtractScript {
    // execution positions for the script.
    public static final int EXEC_BEFORE_CREATE = 110;
    public static final int EXEC_AFTER_CREATE = 111;
    public static final int EXEC_BEFORE_LOAD =112;
    public static final int EXEC_AFTER_LOAD = 113;
    public static final int EXEC_INITIAL = 114;
    public static final int EXEC_FINAL = 115;
    /**
     * String forms of the EXEC_ codes, used as the execWhen text in XML and as the keys of
     * XML_IDS.
     */
    public static final String TYPE_BEFORE_CREATE = "BEFORE_CREATE";
    public static final String TYPE_AFTER_CREATE = "AFTER_CREATE";
    public static final String TYPE_BEFORE_LOAD = "BEFORE_LOAD";
    public static final String TYPE_AFTER_LOAD = "AFTER_LOAD";
    public static final String TYPE_INITIAL = "INITIAL";
    public static final String TYPE_FINAL = "FINAL";
    /**
     * Reverse map from TYPE_ string to EXEC_ code, filled by the static block below and read only
     * by getExecuteWhen(String).
     */
    private static final HashMap<String, Integer> XML_IDS = new HashMap<String, Integer>(4);
    
    /**
     * Display names are looked up once, when the class loads, from ExtractResources; getName
     * returns them.
     */
    public static final String BEFORE_CREATE_NAME = ExtractResources.getString("BEFORE_CREATE_SCRIPT");
    public static final String AFTER_CREATE_NAME = ExtractResources.getString("AFTER_CREATE_SCRIPT");
    public static final String BEFORE_LOAD_NAME = ExtractResources.getString("BEFORE_LOAD_SCRIPT");
    public static final String AFTER_LOAD_NAME = ExtractResources.getString("AFTER_LOAD_SCRIPT");
    public static final String INITIAL_NAME = ExtractResources.getString("INITIAL_SCRIPT");
    public static final String FINAL_NAME = ExtractResources.getString("FINAL_SCRIPT");
    
    //ID for xml script elements
    public static enum xmlIds { xmlIdPreCreate, xmlIdPostCreate, xmlIdPreLoad,xmlIdPostLoad };
    private int _executeWhen = EXEC_BEFORE_CREATE;
    private String _path;
    private String _encoding;
    private boolean _isSelectedFile = false;
    
    static {
        XML_IDS.put(TYPE_BEFORE_CREATE, EXEC_BEFORE_CREATE );
        XML_IDS.put(TYPE_AFTER_CREATE, EXEC_AFTER_CREATE);
        XML_IDS.put(TYPE_BEFORE_LOAD, EXEC_BEFORE_LOAD);
        XML_IDS.put(TYPE_AFTER_LOAD, EXEC_AFTER_LOAD);
        XML_IDS.put(TYPE_INITIAL, EXEC_INITIAL);
        XML_IDS.put(TYPE_FINAL, EXEC_FINAL);
    }
    
    
    public ExtractScript(String path, String encoding, int executeWhen, boolean isSelectedFile) {
        super();
        _path = path;
        _encoding = encoding;
        _executeWhen = executeWhen;
        _isSelectedFile = isSelectedFile;
    }


    public void setExecuteWhen(int executeWhen) {
        _executeWhen = executeWhen;
    }


    public int getExecuteWhen() {
        return _executeWhen;
    }
    
    /**
     * Sets the include flag despite its is- name; the no-argument overload is the getter. toXML
     * writes the flag as includefile true or false.
     */
    public void isSelectedFile(boolean selected){
        _isSelectedFile = selected;
    }
    
    public boolean isSelectedFile(){
        return _isSelectedFile;
    }


    public void setPath(String path) {
        _path = path;
    }


    public String getPath() {
        return _path;
    }
    
    /**
     * Turns the path into a file: URL through File.toURI, so a relative path is resolved against
     * the current working directory; on MalformedURLException it logs a warning and returns null.
     */
    public URL getUrl(){
        try {
            return new File(_path).toURI().toURL();
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return null;
    }


    public void setEncoding(String _encoding) {
        this._encoding = _encoding;
    }


    public String getEncoding() {
        return _encoding;
    }
    
    @Override
    public ExtractScript clone(){
        // Copies all four fields into a fresh instance through the constructor rather than through
        // Object.clone.
        return new ExtractScript(_path,_encoding,_executeWhen, _isSelectedFile);
    }
    
    /**
     * Builds a string of amount tab characters, so 2 gives two tabs; amount must not be negative,
     * since the char array size would then be invalid.
     */
    public String getIndent(int amount){
        char[] indentChars = new char[amount];
        for (int i = 0; i < amount; i++) {
            indentChars[i] = '\t';
        }
        return new String(indentChars);
    }
    
    public String toXML(int indent) {
         // Starts from an empty buffer; indent counts the tabs before the opening and closing
         // tags, and child elements sit one tab deeper.
         return toXML(new StringBuffer(),indent).toString();
    }
    
    /**
     * Appends this script as a <script> element to the buffer.
     * @param buffer
     * @param indent
     */
    public StringBuffer toXML(StringBuffer buffer, int indent) {
        buffer.append(getIndent(indent) + "<script");
        buffer.append(">\n");
        // Each value is wrapped in CDATA, so characters such as < or & in a path or encoding are
        // written without escaping.
        buffer.append(getIndent(indent+1) + "<execWhen><![CDATA[" + getType() + "]]></execWhen>\n");
        buffer.append(getIndent(indent+1) + "<fileurl>" + "<![CDATA[" + getUrl() + "]]></fileurl>\n");
        buffer.append(getIndent(indent+1) + "<encoding>" + "<![CDATA[" + _encoding + "]]></encoding>\n");
        if(_isSelectedFile){
            buffer.append(getIndent(indent+1) + "<includefile>" + "<![CDATA[" + "true" + "]]></includefile>\n");
        }
        else{
            buffer.append(getIndent(indent+1) + "<includefile>" + "<![CDATA[" + "false" + "]]></includefile>\n");
        }
        buffer.append(getIndent(indent) + "</script>\n");
        return buffer;
    }
    
    public String getName() {
        // Codes outside the six give an empty string, as in getType.
        switch (_executeWhen) {
        case EXEC_BEFORE_CREATE :
            return BEFORE_CREATE_NAME;
        case EXEC_AFTER_CREATE:
            return AFTER_CREATE_NAME;
        case EXEC_BEFORE_LOAD:
            return BEFORE_LOAD_NAME;
        case EXEC_AFTER_LOAD:
            return AFTER_LOAD_NAME;
        case EXEC_INITIAL:
            return INITIAL_NAME;
        case EXEC_FINAL:
            return FINAL_NAME;
        default:
            return "";
        }
     }
    
    public String getType() {
        // getType(EXEC_AFTER_LOAD) returns "AFTER_LOAD", and getExecuteWhen("AFTER_LOAD") returns
        // 113, so the two convert back and forth.
        switch (_executeWhen) {
        case EXEC_BEFORE_CREATE :
            return TYPE_BEFORE_CREATE;
        case EXEC_AFTER_CREATE:
            return TYPE_AFTER_CREATE;
        case EXEC_BEFORE_LOAD:
            return TYPE_BEFORE_LOAD;
        case EXEC_AFTER_LOAD:
            return TYPE_AFTER_LOAD;
        case EXEC_INITIAL:
            return TYPE_INITIAL;
        case EXEC_FINAL:
            return TYPE_FINAL;
        default:
            return "";
        }
     }
    
    public static int getExecuteWhen(String type) {
        // type must be one of the six TYPE_ strings; for any other key the map returns null, and
        // unboxing that to int throws NullPointerException.
        return XML_IDS.get(type);
    }
}
