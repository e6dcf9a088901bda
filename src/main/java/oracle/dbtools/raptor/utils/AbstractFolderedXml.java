/*
 * Parses an XML resource and walks it, turning folder elements into paired openFolder/closeFolder
 * callbacks and item elements into newItem callbacks, so a subclass can build its own tree. Folder
 * names, descriptions and tips pass through a translation helper built from the resource's jar
 * entry. The walk starts at each top-level document node with processNode, which hands other
 * unknown children to newNode, while processFolder recurses into nested folders. The parser is
 * reused between processXML calls, and the last parsed document stays available through
 * getDocument.
 */
package oracle.dbtools.raptor.utils;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.ide.net.JarUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractFolderedXml {
     protected static Logger LOGGER = Logger.getLogger(AbstractFolderedXml.class.getName());
    private XMLDocument _document;
    private DOMParser parser;
    
    public abstract void openFolder(String name,String description, String tip, MetaXMLReference ref, XLIFFHelper helper);
    public abstract void closeFolder();
    public abstract void newItem(MetaXMLReference ref, XLIFFHelper helper);
    /**
     * Does nothing by default; subclasses can override it to receive top-level children that are
     * not folders, items or comments.
     */
    public void newNode(MetaXMLReference ref, XLIFFHelper helper){};

    private void processFolder(MetaXMLReference ref, XLIFFHelper helper) {
        Node n=ref.getNode();
        String name = XMLHelper.getNodeValue(n, "name");
        String description = XMLHelper.getNodeValue(n, "description");
        String tip = XMLHelper.getNodeValue(n, "tip");
        // The folder is opened before its children are walked, so nested folders and items arrive
        // between this call and the matching closeFolder.
        openFolder(helper.getTranslation(name), helper.getTranslation(description), helper.getTranslation(tip), ref, helper);
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            String sx = node.getNodeName();
            if (sx.equalsIgnoreCase("folder")) {
                processFolder(MetaXMLReference.createXMLReference(ref, node), helper);
                // The caller closes the folder, not processFolder itself, and it does so only
                // after the recursive call has handled all of that folder's children.
                closeFolder();
            } else if (sx.equalsIgnoreCase("item")) {
                newItem(MetaXMLReference.createXMLReference(ref, node), helper);
            } else if(sx.equalsIgnoreCase("description"))  {
            } else if(sx.equalsIgnoreCase("name"))  {
            } else if(sx.equalsIgnoreCase("#comment"))  {
            } else if (sx==null) {
            } else {
                // Any other child name, for example tip, is only logged at FINER and then skipped.
                LOGGER.finer("Folder:Unsupported node in xml:"+sx);
            }
        }
    }
    private void processNode(MetaXMLReference ref, XLIFFHelper helper) {
        Node n=ref.getNode();
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            String sx = node.getNodeName();
            if(sx.equalsIgnoreCase("folder")){
                processFolder(MetaXMLReference.createXMLReference(ref, node), helper);
                closeFolder();
            } else if(sx.equalsIgnoreCase("item")){
                newItem(MetaXMLReference.createXMLReference(ref, node), helper);
            } else if(sx.equalsIgnoreCase("#comment"))  {
            } else {
                // Unlike processFolder, this method passes unrecognized children, including any
                // remaining text nodes, to newNode instead of the log.
                newNode(MetaXMLReference.createXMLReference(ref, node), helper);
            }
        }
    }  

    private XLIFFHelper createXLIFFHelper(final MetaURLReference ref){
        String x=null;
        URL url = ref.getURL();
        if(url!=null) {
            x=JarUtil.getJarEntry(FileUtils.resolveURL(url));
            // Jar entry paths are made absolute, so "res/menu.xml" becomes "/res/menu.xml". When
            // there is no URL or no jar entry, the helper gets null.
            if(x!=null && !x.startsWith("/")){
                x="/"+x;
            }
        }                       
        return new XLIFFHelper(ref.getReferenceClassLoader(),x);
    }
    
    public void processXML(MetaURLReference ref) throws Exception  {
        XLIFFHelper helper = createXLIFFHelper(ref);
       if(parser==null){
            parser = new oracle.xml.parser.v2.DOMParser();
        }else{
            // A later call reuses the same parser after resetting it.
            parser.reset();
        }
        parser.setPreserveWhitespace(false);
        InputStream inputXML = ref.openInputStream();
        try {
            parser.parse(inputXML);
            _document = parser.getDocument();
            NodeList nl = _document.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                processNode(MetaXMLReference.createXMLReference(nl.item(i), ref.getReferenceClassLoader()), helper);
            }
        } catch (Exception e) {
            // Parse errors and exceptions from the subclass callbacks are logged at WARNING with
            // the URL and are not rethrown. Only a failure to open the stream, which happens
            // before this try block, reaches the caller.
            LOGGER.log(Level.WARNING,ref.getURL().toString()+"-"+e.getMessage(),e);
        } finally {
            try{ 
                // The stream is closed on every path, and any failure while closing it is ignored.
                inputXML.close(); 
            } catch(Exception ignore){
                
            }
        }
    }
    
    public Document getDocument(){
        // Returns null until a parse succeeds; if a later parse fails, the earlier document is
        // kept.
        return _document;
    }
    public static void main(String[] args) {
    }
}
