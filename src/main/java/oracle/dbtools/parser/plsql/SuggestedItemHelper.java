/*
 * Turns completion suggestions into what a suggestion list shows: getIcon maps a type string to an
 * icon, getDisplayText builds an HTML label that greys the owner and bolds the typed prefix, and
 * format can break argument lists at commas according to the custom formatting options. Bracketed
 * placeholders in names are rewritten to font tags whose background colour is read once from the
 * syntax colour preferences and cached in a static field that getDisplayText reads through
 * getPlaceholderPrefix.
 */
package oracle.dbtools.parser.plsql;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.util.Service;
import oracle.ide.ceditor.options.S2Highlight;
import oracle.ide.ceditor.options.SyntaxColorsOptions;
import oracle.ide.config.Preferences;
import oracle.javatools.icons.OracleIcons;

public class SuggestedItemHelper {
    /*
     * This class contains helper methods to assist formatting SuggestedItem objects
     * Used to separate formatting logic from SuggestedItem (data) object
     */

    public static final String prefix = "[";
    public static final String suffix = "]";
    
    /**
     * Tests run in order and the first match wins, so a type containing upper-case CHAR, such as
     * VARCHAR2, gets the string icon. That containment test is case-sensitive, as are the USER
     * DEFINED, TYPE and SUBTYPE checks, while the rest ignore case. Unknown or null types return
     * null.
     */
    public Icon getIcon(String type) {
        if ("FUNCTION".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("FUNCTION");
        if ("PROCEDURE".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("PROCEDURE");
        if ("COLUMN".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("COLUMN");
        if ("TABLE".equalsIgnoreCase(type))
            return OracleIcons.getIcon("table.png");
        if ("VIEW".equalsIgnoreCase(type))
            return OracleIcons.getIcon("view.png");
        if ((type != null && type.indexOf("CHAR") >= 0) || "STRING".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("STRING");
        if ("INTEGER".equalsIgnoreCase(type) || "NUMBER".equalsIgnoreCase(type))
            return OracleIcons.getIcon("field.png");
        if ("DATE".equalsIgnoreCase(type) || "TIMESTAMP".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("DATE");
        if ("BOOLEAN".equalsIgnoreCase(type))
            return RaptorImagesArb.getIcon("BOOLEAN");
        if ("USER DEFINED".equals(type) || "TYPE".equals(type) || "SUBTYPE".equals(type))
            return OracleIcons.getIcon("domain.png");
        if ("SCHEMA".equalsIgnoreCase(type))
            return OracleIcons.getIcon("user.png");
        if ("PACKAGE".equalsIgnoreCase(type))
            return OracleIcons.getIcon("package.png");
        if ("SNIPPET".equalsIgnoreCase(type))
            return OracleIcons.getIcon("library.png");
        if ("SEQUENCE".equalsIgnoreCase(type))
            return OracleIcons.getIcon("sequence.png");
        if ("HISTORY".equalsIgnoreCase(type))
            return OracleIcons.getIcon("history.png");
        if ("EQUIJOIN CONDITION".equalsIgnoreCase(type)) {
            return RaptorImagesArb.getIcon("SIGMA");
        }
        return null;
    }
    
    public String getDisplayText(SuggestedItem item) {
	// When HTML rendering is off, the plain name is returned with no markup at all.
	if (SuggestedItem.isHTML != true)
	    return item.getName();
	
	// Counts the characters typed so far; it is reduced below when the owner is shown as a
	// separate greyed part.
	int prefixLength = item.getPrefixLength();

	
	// OWNER ...
	StringBuilder builder = new StringBuilder("<html>");

	// The owner is shown unless it is empty, the item is a column, or the typed prefix already
	// reaches past a dot in the name and starts with "OWNER."; e.g. owner HR, name HR.EMP and
	// prefix length 3 compare "HR." with "HR.", so the owner is not repeated.
	if (item.getOwner() != null && 0 < item.getOwner().length() &&
	    (item.getPrefixLength() == 0 || item.getName().indexOf('.') < 0 || ! item.getName().substring(0, item.getPrefixLength()).equalsIgnoreCase(item.getOwner() + "."))
	    && ! "COLUMN".equals(item.getType())) {
	    builder.append("<font color=gray>" + item.getOwner() + ".</font>");
	    
	    // The prefix length counted the owner and its dot, so they are subtracted; e.g. owner HR,
	    // name EMP and prefix length 5 leave 2 name characters to bold, and a result of zero or
	    // less bolds nothing.
	    prefixLength -= item.getOwner().length() + 1;
	}
	
	// PREFIX ...
	if ( 0 < prefixLength && prefixLength < item.getName().length()) {
	    // The range check needs at least one character after the prefix, so a fully typed name
	    // goes to the unbolded branch.
	    builder.append("<b>" + item.getName().substring(0, prefixLength)+"</b>" + item.getName().substring(prefixLength));
	} else { // no prefix
	    String name = item.getName();
	    // If the colour lookup failed and the placeholder prefix is null, replace throws, and the
	    // catch keeps the name with its brackets.
	    try {
	        // replace any brackets with html font tags (i.e. to support tag args)
	        name = name.replace(prefix, getPlaceholderPrefix());
	        name = name.replace(suffix, placeholderSuffix);
	    } catch (Exception e) {
	        // The last frame is the thread's outermost call, so the message is printed only on the
	        // Swing event thread; on any other thread the failure is silent.
	        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
	        // only show exception if the exception is on the EDT as this is definitely related to display!
	        // what about the other cases?
	        if (stackTrace[stackTrace.length -1].toString().startsWith("java.awt.EventDispatchThread.run")) {
	            System.err.println("Unexpected: " +e.toString());
	        }
	    }
	    builder.append(name);
	}
	
	builder.append("</html>");
	return builder.toString();
    }
    
    private static String placeholderPrefix = null;
    
    /**
     * The result is cached after the first success; on failure the field stays null, so the next
     * call retries the lookup and null is returned this time.
     */
    public static String getPlaceholderPrefix() {
	if (placeholderPrefix != null) {
	    return placeholderPrefix;
	}
	try {
	    Color color = Color.gray; // fallback color for a place holder
	    SyntaxColorsOptions colorOptions = SyntaxColorsOptions.getInstance(Preferences.getPreferences());
	    List list = colorOptions.getStyleList();
	    // Scans every style; the last one named tab-field sets the colour, and gray stays if none
	    // exists.
	    for (Iterator it = list.iterator(); it.hasNext();) {
		Object next = it.next();
		// tab-field
		if (next instanceof S2Highlight) {
		    S2Highlight highlight = (S2Highlight) next;
		    if ("tab-field".equals(highlight.getStyleName()))
			color = new Color(highlight.getBackgroundRGB());
		}
	    }
	    // getRGB packs alpha into the top byte, so dropping the first two hex digits leaves
	    // RRGGBB; for opaque gray, ff808080 becomes 808080.
	    placeholderPrefix = "<FONT style=\"BACKGROUND-COLOR: #" + Integer.toHexString((color).getRGB()).substring(2)+"\">";
	} catch (Exception e) {
	    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
	    // only show exception if the exception is on the EDT as this is definitely related to display!
	    // what about the other cases?
	    if (stackTrace[stackTrace.length -1].toString().startsWith("java.awt.EventDispatchThread.run")) {
	        System.err.println("Unexpected: " +e.toString());
	    }
	}
	return placeholderPrefix;
    }
    public static String placeholderSuffix = "</FONT>";
    
    /**
     * Only the ARGUMENT format is changed, and only when breaksProcArgs is on; the text then
     * starts on a new line and each comma is followed by a newline and an indent padded to
     * identSpaces.
     */
    public String format(SuggestedItem item, String format) {
	String text = item.toString();
	if (!"ARGUMENT".equals(format)) {
	    return text;
	}
	CustomFormat custom = CustomFormat.getInstance();
	final Map rules = custom.options;
	// The casts unbox the option values, so the map must hold a Boolean and an Integer under these
	// keys or a NullPointerException or ClassCastException is thrown.
	if (!(Boolean)rules.get("breaksProcArgs")) {
	    return text;
	}
	final String identx = Service.padln("", (Integer)rules.get("identSpaces"));
	return ("\n"+identx+text.replace(",", ",\n"+identx)); /* break only at comma, inject \n+indent after each comma */     	              	
    }
}
