/*
 * Holds one search hit: a column or member name and type, the object name and type, the owner, a
 * usage, and a line and column. htmlLabel renders the hit as an HTML label with the search pattern
 * highlighted, and goTo opens it through a navigator URL built by getURLForItem. equals and
 * hashCode cover all eight fields, so equal items hash alike.
 */
package oracle.dbtools.parser.plsql;

import java.net.URL;
import java.util.Objects;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;

public class Item  {
    /**
     * colType values that htmlLabel treats like PACKAGE, TYPE, PROCEDURE and FUNCTION, leaving out
     * the type prefix.
     */
    public static String viewSrcColType = "viewSrc";
    public static String ordsSrc = "ORDS_SRC";
    public String colName;
    public String colType;
    public int line;
    public int col;
    public String objName;
    public String objType;
    public String owner;
    public String usage;

    public Item (String colName, String objName, String colType, String objType, String owner, String usage, int line, int col) {
        this.colName = colName;
        this.objName = objName;
        this.colType = colType;
        this.objType = objType;
        this.owner = owner;
        this.usage = usage;
        this.line = line;
        this.col = col;
    }


  public Item() {
  }

  /**
   * Removes one leading and one trailing % from the pattern and escapes < and > so it matches the
   * escaped names, then highlights the first case-insensitive match. For pattern %EMP% and colName
   * DEPT_EMP_ID, EMP is highlighted at index 5. An empty pattern matches at 0 with an empty
   * highlight.
   */
  public String htmlLabel(String pattern) {
        if (pattern.endsWith("%"))
            pattern = pattern.substring(0, pattern.length()-1);
        if (pattern.startsWith("%"))
            pattern = pattern.substring(1);
        pattern = pattern.replace("<", "&lt;").replace(">", "&gt;");
        String r = "";
        if (colName != null) {
            String colName2 = colName;
            // A -REF marker after the first character cuts the shown name short and is followed by
            // an arrow, with no type or usage shown.
            int refPos = colName.indexOf("-REF");
            if (0 < refPos) colName2 = colName.substring(0, refPos);
            colName2 = colName2.replace("<", "&lt;").replace(">", "&gt;");
            int pos = colName2.toUpperCase().indexOf(pattern.toUpperCase());
            if (0 <= pos)
                colName2 = "<font bgcolor=#dddddd><code>" + colName2.substring(0, pos)
                + "</code></font><font bgcolor=#bbffbb>" + colName2.substring(pos, pos + pattern.length()) + "</font>"
                + "<font bgcolor=#dddddd><code>" + colName2.substring(pos + pattern.length()) + "</code></font>";
            // A usage equal to the text "null" is treated as missing.
            if (0 < refPos)
                r += colName2 + " &rarr; ";
            else if (usage != null && !"null".equals(usage))
                r += colName2 + " " + colType + " "  +  usage + " " + Messages.getString("In") + " ";
            else {
                // colType must be non-null on this path because startsWith is called on it.
                String colType2 = colType + " ";
            // for these types the type name is not shown
                if (colType.startsWith("PACKAGE") || colType.startsWith("TYPE")
                   || "PROCEDURE".equals(colType) || "FUNCTION".equals(colType)
                   || viewSrcColType.equals(colType) || ordsSrc.equals(colType))
                    colType2 = "";
                r += colType2 + colName2 + " " + Messages.getString("In") + "  ";

            }
        }
        r += "<b>";
        // objName must be non-null. It is highlighted only when there is no colName, so at most
        // one match is highlighted.
        String objName2 = objName.replace("<", "&lt;").replace(">", "&gt;");
        int pos = objName2.toUpperCase().indexOf(pattern.toUpperCase());
        if (0 <= pos && colName == null)
            objName2 = objName2.substring(0, pos) + "<font bgcolor=#bbffbb>" + objName2.substring(pos, pos + pattern.length()) + "</font>" +
                objName2.substring(pos + pattern.length());
        r += objName2;
        r += "</b>";
        if (objType != null && objType.contains("BODY"))
            r +=  ControlsArb.getString("URLListRenderer.Body");
        // A line of -1 means no position, so the line and column suffix is left out.
        if (-1 != line)
            r += ControlsArb.getString("URLListRenderer.22") + line + ControlsArb.getString("URLListRenderer.23") + col;
        return "<html>" + r + "</html>";
    }

    /**
     * A PACKAGE hit with a member name opens at the lower-cased member. All other hits open at
     * line and col.
     */
    public void goTo(String server) {
        URL url = getURLForItem(server);
        if ("PACKAGE".equals(objType) && colName != null)
            NavSelectionListener.getInstance().waitOnOpen(url, colName.toLowerCase());
        else
            NavSelectionListener.getInstance().waitOnOpen(url, line, col);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Item [colName=" + colName + ", colType=" + colType + ", line=" + line + ", col=" + col
                + ", objName=" + objName + ", objType=" + objType + ", owner=" + owner + ", usage=" + usage + "]";
    }

  /**
   * Compares all eight fields with null-tolerant Objects.equals, matching the fields that hashCode
   * hashes.
   */
  public boolean equals(Object o) {
     if (this == o) return true;
     if (!(o instanceof Item)) return false;
     Item item = (Item) o;
     if (!Objects.equals(item.colName, this.colName)) return false;
     if (!Objects.equals(item.objName, this.objName)) return false;
     if (!Objects.equals(item.colType, this.colType)) return false;
     if (!Objects.equals(item.objType, this.objType)) return false;
     if (!Objects.equals(item.owner, this.owner)) return false;
     if (!Objects.equals(item.usage, this.usage)) return false;
     if (item.line != this.line) return false;
     if (item.col != this.col) return false;
     return true;
  }

  public int hashCode() {
     return Objects.hash(colName, objName, colType, objType, owner, usage, line, col);
  }

    /**
     * PACKAGE BODY and TYPE BODY URLs are built under the URL of their enclosing PACKAGE or TYPE.
     * The object name is cut at a '(' found after its first character, so P(NUMBER) becomes P.
     */
    private URL getURLForItem(String server) {
        URL item = null;
        String enclosedType = null;
        if ("PACKAGE BODY".equals(objType))
            enclosedType = "PACKAGE";
        else if ("TYPE BODY".equals(objType))
            enclosedType = "TYPE";
        // deal with cases where we need to enclose the object
        if (enclosedType != null)  {
            URL encl = DBURLFormatHelper.getURL("sqldev.nav", server, null, owner, enclosedType);
            item = DBURLFormatHelper.getEnclosedTypeURL(DBURLFormatHelper.getURL(encl, this.objName), this.objType);
        } else {
            item = DBURLFormatHelper.getURL("sqldev.nav", server, null, owner, objType);
        }
        int pos = this.objName.indexOf('(');
        String objName2 = objName;
        if (0 < pos)
            objName2 = this.objName.substring(0, pos);
        return DBURLFormatHelper.getURL(item, objName2);
    }
}
