/*
 * Keeps one shared, ordered list of date-order patterns and stores it as XML under the
 * DATA_IMPORT_DATE_FORMAT config key. The first getInstance call reads that key. If the key is
 * absent, a default list is built and written back. Otherwise the stored XML is parsed into the
 * list. addOrder and removeOrder change only the in-memory list, and nothing in this class saves
 * those edits.
 */
package oracle.dbtools.raptor.data.core;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomDateOrder {
    private static final String OTHER = Messages.getString("CustomDateOrder.0");
    private static CustomDateOrder INSTANCE;

    private ArrayList<String> strings = new ArrayList<String>();
    private String xmlHeader ="<?xml version='1.0'  encoding='UTF-8' ?>\n";

    public static void main(String[] args) {
    }
    
    /**
     * Only setupDefaultFormats saves to the config, so a later load finds the key and skips the
     * defaults.
     */
    private CustomDateOrder() {
        String formats = DBConfig.getInstance().getString("DATA_IMPORT_DATE_FORMAT"); 
        if (formats == null) {
            setupDefaultFormats();
        } else {
            loadFormats(formats);
        }
    }

     
    private void setupDefaultFormats() {
        addOrder("dd/mm/yyyy");
        addOrder("dd/mmm/yyyy");
        addOrder("dd/mmmm/yyyy");
        addOrder("dd/mmm");
        addOrder("dd//mm/yy");
        addOrder("yyyy/mmmm");
        addOrder("dd/mm/yyyy hh:nn");
        addOrder("dd/mm/yyyy hh:nn:ss");
        addOrder(OTHER);
        
        // Each addOrder call has already moved OTHER to the end, so the stored list is the eight
        // patterns followed by OTHER.
        saveOrders();
    }
    
    private void loadFormats(String xmlOrders) {
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(false);
        try {
            parser.parse(new StringReader(xmlOrders));
        } catch (XMLParseException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        } catch (SAXException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
        // The list is cleared even when parsing failed, so after a parse error it can be left
        // empty.
        strings.clear();
        Document document = parser.getDocument();
        if(document != null){
            // The document's first child is taken as the FORMATS root, and the text of each of its
            // children becomes one entry, in document order.
            Node modesElenent = document.getFirstChild();
            NodeList nodes = modesElenent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String format = XMLHelper.getText(nodes.item(i));
                strings.add(format);                    
            }
        }
    }

    
    /**
     * Writes the shape that loadFormats reads back: a FORMATS root with one escaped FORMAT element
     * per entry.
     */
    private void saveOrders() {
        String xmlOrders = xmlHeader+"<FORMATS>\n";
        for (Iterator<String> iterator = strings.iterator(); iterator.hasNext();) {
            String format = iterator.next();
            xmlOrders = xmlOrders +"<FORMAT>"+XMLHelper.escape(format)+"</FORMAT>";
        }
        xmlOrders = xmlOrders +"</FORMATS>\n";
        DBConfig.getInstance().putString("DATA_IMPORT_DATE_FORMAT", xmlOrders); 
    }

    /**
     * The instance is created lazily on first use and reused after that.
     */
    public static CustomDateOrder getInstance(){
        if (INSTANCE == null)
            INSTANCE = new CustomDateOrder();
        return INSTANCE;    
    }
    
    /**
     * Keeps OTHER as the last entry. For example, [a, OTHER] plus "b" gives [a, b, OTHER], while
     * adding OTHER itself just moves it to the end. Other duplicates are kept.
     */
    public void addOrder(String order){
        strings.remove(OTHER);
        if (!OTHER.equals(order)) {
            strings.add(order);
        }
        strings.add(OTHER);
    }
    
    public void removeOrder(String order){
        // Only the first matching entry is removed.
        strings.remove(order);
    }
    
    public String[] getOrders(){
        return strings.toArray(new String[strings.size()]);
    }
}
