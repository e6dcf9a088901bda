/*
 * Creates four editor highlight styles when the IDE initializes the addin and registers them as
 * mark colors in the file overview margin, keyed by category name. The styles live in static
 * fields and are handed out by static getters, which return null until initialize has run.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.Color;

import oracle.ide.Addin;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.FileOverviewMargin;
import oracle.javatools.editor.highlight.HighlightStyle;

public class HighlightAddin implements Addin
{
    /**
     * Set only by initialize and shared by every caller through the getters below.
     */
    private static HighlightStyle _errorHighlightStyle;
    private static HighlightStyle _warningHighlightStyle;
    private static HighlightStyle _dynamicErrorHighlightStyle;
    private static HighlightStyle _disjointJoinGraphHighlightStyle;
    
    // Hard-coded category names are ok as these are used only to
    // highlight things in the file mini-map on the right side of source-code.
    final static String ERROR_CATEGORY              = "PLSQLERROR";
    final static String WARNING_CATEGORY            = "PLSQLWARNING";
    /**
     * The dynamic error and disjoint join graph categories hold the same string, so they name one
     * category.
     */
    final static String DYNAMIC_ERROR_CATEGORY      = "SQL&PLSQL";
    final static String DISJOINT_JOIN_GRAPH_CATEGORY= "SQL&PLSQL";
    
    public HighlightAddin()
    {
        super();
    }
    
    public void initialize()
    {
        // Each style id is the runtime class name plus a one-letter suffix, here "-E"; the second
        // argument is the display name. The four calls differ only in id, name, the seventh
        // argument (3 or 4) and color.
        _errorHighlightStyle = CodeEditor.createHighlightStyle( this.getClass().getName() + "-E",
                                                                "PLSQL Errors",
                                                                50, 
                                                                null,
                                                                null, // Font
                                                                0,
                                                                3,
                                                                Color.RED
                                                                );

        // Same settings as the error style apart from id suffix, name and orange color.
        _warningHighlightStyle = CodeEditor.createHighlightStyle( this.getClass().getName() + "-W",
                                                                  "PLSQL Warnings",
                                                                  50, 
                                                                  null,
                                                                  null, // Font
                                                                  0,
                                                                  3,
                                                                  Color.ORANGE
                                                                  );

        // Differs from the two styles above by the value 4 in place of 3 and by magenta color.
        _dynamicErrorHighlightStyle = CodeEditor.createHighlightStyle( this.getClass().getName() + "-D",
                                                                      "SQL&PLSQL Syntax Errors",
                                                                      50, 
                                                                      null,
                                                                      null, // Font
                                                                      0,
                                                                      4,
                                                                      Color.MAGENTA
                                                                      );

        // Matches the dynamic error style except for id, name and orange color, which it shares
        // with the warning style.
        _disjointJoinGraphHighlightStyle = CodeEditor.createHighlightStyle( this.getClass().getName() + "-J",
                                                                      "Disconnected Join Graph",
                                                                      50, 
                                                                      null,
                                                                      null, // Font
                                                                      0,
                                                                      4,
                                                                      Color.ORANGE
                                                                      );

        // Needs the styles created above; the error style goes under the error category and the
        // other three all under the warning category.
        FileOverviewMargin.setMarkColor( ERROR_CATEGORY,   _errorHighlightStyle );
        FileOverviewMargin.setMarkColor( WARNING_CATEGORY, _warningHighlightStyle );
        // The dynamic error and disjoint join graph styles are mapped
        // to the 'warning' category.
        //
        FileOverviewMargin.setMarkColor(WARNING_CATEGORY,
                                               _dynamicErrorHighlightStyle);
        FileOverviewMargin.setMarkColor(WARNING_CATEGORY,_disjointJoinGraphHighlightStyle);

    }

    public static HighlightStyle getErrorHighlightStyle()
    {
        return _errorHighlightStyle;
    }    

    public static HighlightStyle getWarningHighlightStyle()
    {
        return _warningHighlightStyle;
    }

    public static HighlightStyle getDynamicErrorHighlightStyle()
    {
        return _dynamicErrorHighlightStyle;
    }

    public static HighlightStyle getDisjointJoinGraphHighlightStyle()
    {
        return _disjointJoinGraphHighlightStyle;
    }

 

}
