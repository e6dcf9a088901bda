/*
 * A completion-list entry. The constructor adjusts the name's case according to the type, and
 * getIcon picks an icon from the type. getDisplayText and toString render HTML that grays the
 * owner, bolds the typed prefix, tints placeholders or highlights a matched part. Static helpers
 * turn history matches into entries, count distinct owners and compute the placeholder color once.
 */
package oracle.dbtools.parser.plsql;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.insight.BasicSuggestedItem;
import oracle.dbtools.parser.plsql.doc.Substr;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.util.Service;
import oracle.ide.ceditor.options.S2Highlight;
import oracle.ide.ceditor.options.SyntaxColorsOptions;
import oracle.ide.config.Preferences;
import oracle.javatools.icons.OracleIcons;

public class SuggestedItem extends BasicSuggestedItem implements Comparable {
	
	/**
	 * When false, getDisplayText returns plain toString output instead of the owner and prefix
	 * markup.
	 */
	static boolean isHTML = true;
	public SuggestedItem(SuggestedItem item, int prefixLength) {
		super(item, prefixLength);
		highlight = item.highlight;
	}

	public String highlight = null;
	/**
	 * Placeholder brackets in a name, which getDisplayText swaps for a colored font tag and its
	 * closing tag.
	 */
	public static final String prefix = "[";
	public static final String suffix = "]";
	public SuggestedItem(String type, String owner, String name) { this(type, owner, name, -1); }
	public SuggestedItem(String type, String owner, String name, int prefixLength) { 
		this(type, owner, name, prefixLength, true);
	}
	public SuggestedItem(String type, String owner, String name, int prefixLength, boolean caseWork) { 
		super(type, owner, name, prefixLength);
		// Keywords take keyword case. Other names take identifier case unless they start or end
		// with a double quote. Snippets, templates and history statements keep their text. An empty name throws at
		// charAt(0).
		if("KEYWORD".equals(type)) {
			String nameAdjusted = name; 
			if(caseWork && name != null)  
				nameAdjusted = CustomFormat.getInstance().adjustCase(name,
            		CustomFormat.getInstance().options.get(CustomFormat.getInstance().kwCase));
			setName(nameAdjusted);
		}
		else if(!"SNIPPET".equals(type) && !"TEMPLATE".equals(type) && !"HISTORY".equals(type)){
			String nameAdjusted = name; 
			if(caseWork && name != null && name.charAt(0) != '"' && name.charAt(name.length() - 1) != '"')  
				nameAdjusted = CustomFormat.getInstance().adjustCase(name,
						CustomFormat.getInstance().options.get(CustomFormat.getInstance().idCase));
			setName(nameAdjusted);
		} 
		else setName(name);
	}

	/**
	 * Most types are matched case-insensitively. CHAR is found case-sensitively anywhere in the
	 * type, so VARCHAR2 gets the string icon. USER DEFINED, TYPE and SUBTYPE must be upper case,
	 * and an unknown type gives null.
	 */
	public Icon getIcon(){
		if("FUNCTION".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("FUNCTION");
		else if("PROCEDURE".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("PROCEDURE");
		else if("COLUMN".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("COLUMN");
		else if("TABLE".equalsIgnoreCase(_type))return OracleIcons.getIcon("table.png"); 
		else if("VIEW".equalsIgnoreCase(_type)) return OracleIcons.getIcon("view.png"); 
		else if((_type != null && _type.indexOf("CHAR") >= 0) || "STRING".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("STRING");
		else if("INTEGER".equalsIgnoreCase(_type) || "NUMBER".equalsIgnoreCase(_type)) return  OracleIcons.getIcon("field.png");
		else if("DATE".equalsIgnoreCase(_type) || "TIMESTAMP".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("DATE");  
		else if("BOOLEAN".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("BOOLEAN");
		else if("USER DEFINED".equals(_type) || "TYPE".equals(_type) || "SUBTYPE".equals(_type)) return OracleIcons.getIcon("domain.png");
		else if("SCHEMA".equalsIgnoreCase(_type)) return OracleIcons.getIcon("user.png");
		else if("PACKAGE".equalsIgnoreCase(_type)) return OracleIcons.getIcon("package.png");
		else if("SNIPPET".equalsIgnoreCase(_type)) return OracleIcons.getIcon("library.png");
		else if("SEQUENCE".equalsIgnoreCase(_type)) return OracleIcons.getIcon("sequence.png");
		else if("SYNONYM".equalsIgnoreCase(_type)) return OracleIcons.getIcon("synonym.png");
		else if("HISTORY".equalsIgnoreCase(_type)) return OracleIcons.getIcon("history.png");
		else if("EQUIJOIN CONDITION".equalsIgnoreCase(_type)) return RaptorImagesArb.getIcon("SIGMA");
		else 
		 return null;
	}
	public String getDisplayText() { 
		if(!isHTML)
			return toString();
		int prefixLength = getPrefixLength();
		StringBuilder ret = new StringBuilder("<html>");
		// The owner is shown in gray unless the item is a column or the typed prefix already
		// spells owner and dot. Owner HR, name EMPLOYEES, prefix length 5: there is no dot, so HR.
		// is shown and the prefix drops to 2, bolding EM. Name HR.EMP with prefix length 3 matches
		// HR., so only <b>HR.</b>EMP is shown.
		if(getOwner() != null && 0 < getOwner().length() && 
				(prefixLength == 0 || getName().indexOf('.') < 0 || !getName().substring(0, prefixLength).equalsIgnoreCase(getOwner() + ".")) &&
				!"COLUMN".equals(getType())){
			ret.append("<font color=gray>" + getOwner() + ".</font>");
			prefixLength -= getOwner().length() + 1;
		}
		String name = getName();
		if(prefixLength > 0 && prefixLength < getName().length())
			ret.append("<b>" + name.substring(0, prefixLength) + "</b>" + 
								name.substring(prefixLength) );
		else { 
			// Placeholders are tinted only when no partial prefix is bolded. A failure is reported
			// only when the outermost stack frame is the event dispatch thread, and the name is
			// appended as far as it was replaced.
			try {
				name = name.replace(prefix, getPlaceholderPrefix());
				name = name.replace(suffix, placeholderSuffix);
			}  catch(Exception TwR){
		    	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		        if (ste[ste.length - 1].toString().startsWith("java.awt.EventDispatchThread.run")) {
		        	System.err.println( "Unexpected: " + TwR.toString() );
		        }            
			};
			ret.append(name);
		}
		ret.append("</html>");
		return ret.toString();
	}
  
	@Override public String toString() { 
		StringBuilder ret = new StringBuilder("<html>");
		if(highlight != null) {
			// Matching is case-insensitive and uses the first occurrence only. Name EMPLOYEES with
			// highlight ploy gives idx 2 and renders EM, then PLOY in green bold, then EES.
			int idx = getName().toUpperCase().indexOf(highlight.toUpperCase());
			if(0 <= idx){
				ret.append(getName().substring(0, idx));
				ret.append("<font color=green><b>");
				ret.append(getName().substring(idx , idx + highlight.length()));
				ret.append("</b></font>");
				ret.append(getName().substring(idx  + highlight.length()));
				ret.append("</html>");
				return ret.toString();
			}
		}
		return super.toString(); 
	}
  
	public static List<SuggestedItem> addSuggestions(Set<Substr> suggestions, String type) {
		List<SuggestedItem> res = new LinkedList<SuggestedItem>();
		for(Substr s: suggestions){
			// Angle brackets are escaped so the statement's text is not read as HTML markup in the
			// list.
			String suggestion = s.cutSrc().replace("<","&lt;").replace(">","&gt;");
			SuggestedItem sug = new SuggestedItem(type, null, suggestion) ;
			sug.doc = s.getDoc();
			res.add(sug);
		}
		return res;
	}
	
	/**
	 * A null owner counts as one distinct value.
	 */
	public static int countOwners(Set<SuggestedItem> suggestions) {
		Set<String> owners = new HashSet<String>();
		for(SuggestedItem s : suggestions)
			owners.add(s.getOwner());
		return owners.size();
	}
	private static String placeholderPrefix = null;
	public static String getPlaceholderPrefix() {
		// The value is computed once and cached. If an exception occurs before the assignment, it
		// stays null and the next call tries again.
		if(placeholderPrefix != null) return placeholderPrefix; 
		try {
			Color backColor = Color.gray;
			Preferences prefs = Preferences.getPreferences();
			SyntaxColorsOptions sci = SyntaxColorsOptions.getInstance(prefs);
			// The last tab-field style found sets the color, and gray is used otherwise.
			for(Object o: sci.getStyleList())
				if(o instanceof S2Highlight && "tab-field".equals(((S2Highlight)o).getStyleName()))
						backColor = new Color(((S2Highlight)o).getBackgroundRGB());
				// Assigned once after the loop. getRGB includes the alpha byte, which substring(2)
				// drops, so gray gives ff808080 and the tag uses 808080.
				placeholderPrefix ="<FONT style=\"BACKGROUND-COLOR: #" + 
						Integer.toHexString(backColor.getRGB()).substring(2) + "\">"; 
		}  catch(Exception TwR){
	    	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
	        if (ste[ste.length - 1].toString().startsWith("java.awt.EventDispatchThread.run")) {
	        	System.err.println( "Unexpected: " + TwR.toString() );
	        }            
		};
		return placeholderPrefix;
	}
	public static String placeholderSuffix = "</FONT>";

	/**
	 * Only ARGUMENT items with breaksProcArgs set are reflowed. Each comma is followed by a
	 * newline and identSpaces spaces, and the text starts on a new indented line. With 2 spaces,
	 * "a, b" becomes a newline, "  a,", a newline, "   b".
	 */
	public String format() { 
		String str = toString();
		if(!"ARGUMENT".equals(getType())) return str;
		Map<String, Object> opts = CustomFormat.getInstance().options;
		if(!(boolean)opts.get("breaksProcArgs")) return str;
		String indent = Service.padln("", (int) opts.get(CustomFormat.getInstance().identSpaces) );
		str = "\n" + indent +  str.replace(",", ",\n" + indent);
		return str; 
	}
}
