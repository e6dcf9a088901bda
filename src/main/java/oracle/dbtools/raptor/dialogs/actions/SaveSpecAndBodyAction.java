/*
 * Exports a package's spec and body from the data dictionary into one script file. launch asks for
 * a target file, confirms any overwrite and picks DBA_SOURCE or ALL_SOURCE by access. Then, under
 * a connection lock, it streams the spec rows and then the body rows into the file, each followed
 * by a slash line, so the script runs both CREATE statements in turn.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;

import oracle.dbtools.db.AccessCache;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class SaveSpecAndBodyAction extends AbstractMenuAction {

    public void launch() {
        // Get the selected object
        DBObject dbobj = getDBObject();
        String connectionName = dbobj.getConnectionName();
        String name = dbobj.getObjectName();
        String owner = dbobj.getSchemaName();
        // Display file chooser
        URLFileChooser fchooser = new URLFileChooser();
        fchooser.clearChooseableURLFilters();
        fchooser.addChooseableURLFilter(new WildcardURLFilter("*.sql", false, "SQL Script"));
        fchooser.addChooseableURLFilter(new WildcardURLFilter("*.pls", false, "PL/SQL Source"));
        // Set selected file to package name
        try {
            // Proposes name.sql in the chooser; any failure building the URL just leaves nothing
            // proposed.
            fchooser.setSelectedURL(new File(name + ".sql").toURI().toURL());
        } catch (Exception e) {
        }
        // Any result other than 0 ends the action without writing.
        if (fchooser.showSaveDialog(Ide.getMainWindow(),
                                    Messages.getString("SaveSpecAndBody.1")) !=
            0)
            return;
        String fullFileName = fchooser.getSelectedURL().getPath();
        if (fullFileName.lastIndexOf('.') <=
            fullFileName.lastIndexOf(File.separator))
            fullFileName += ".sql";
        if (new File(fullFileName).exists() &&
            !MessageDialog.confirm(Ide.getMainWindow(),
                                   MessageFormat.format(Messages.getString("FileAlreadyExistsPrompt"),
                                                        new Object[] {
                                                        fullFileName
                                   }), Messages.getString("FileExistsTitle"),
                                   "f1_fileexists_html"))
            return;
        String enc = IdeUtil.getIdeEncoding();
        DBUtil dbt = DBUtil.getInstance(connectionName);
        String tab = "ALL_SOURCE";
        // DBA_SOURCE is used only when the access cache reports DBA_OBJECTS as readable; otherwise
        // ALL_SOURCE limits the export to the source the user can see.
        if (AccessCache.hasAccess(dbt.getConnectionIdentifier(),
                                  "DBA_OBJECTS"))
            tab = "DBA_SOURCE";
        // Generate source with "CREATE OR REPLACE"
        String specSql = "select 'CREATE OR REPLACE '||text SOURCE, line " +
            "from " + tab + " where owner = :OWNER " +
            "and name = :NAME and line = 1 and type = 'PACKAGE' \n" +
            "union all \n" +
            "select text, line from " + tab + " " +
            "where owner = :OWNER and name = :NAME and line != 1 and type = 'PACKAGE' \n" +
            "order by line\n";
        String bodySql = "select 'CREATE OR REPLACE '||text SOURCE, line " +
            "from " + tab + " where owner = :OWNER " +
            "and name = :NAME and line = 1 and type = 'PACKAGE BODY' \n" +
            "union all \n" +
            "select text, line from  " + tab + " " +
            "where owner = :OWNER and name = :NAME and line != 1 and type = 'PACKAGE BODY' \n" +
            "order by line\n";
        // Generate
        if (Connections.getInstance().lock(connectionName)) {
            ResultSet rs = null;
            FileOutputStream fstream = null;
            OutputStreamWriter out = null;
            try {
                fstream =
                    new FileOutputStream(fullFileName);
                BufferedOutputStream bstream =
                    new BufferedOutputStream(fstream);
                /* Get a Writer object from the given BufferedOutputStream
     using the IDE encoding
     */
                out =
                    new OutputStreamWriter(bstream, enc);
                HashMap h = new HashMap();
                h.put("NAME", name);
                h.put("OWNER", owner);
                rs = dbt.executeQuery(specSql, h);
                // Rows are written as returned with no separator added, so line breaks come only
                // from the stored source text.
                while (rs.next()) {
                    out.write(rs.getString(1));
                }
                // The slash line ends the spec statement for a script runner, and the blank lines
                // set it apart from the body.
                out.write("\n/\n\n\n");
                // Close result set
                DBUtil.closeResultSet(rs);
                rs = dbt.executeQuery(bodySql, h);
                while (rs.next()) {
                    out.write(rs.getString(1));
                }
                out.write("\n/\n");
                // Closing the writer flushes its buffer and closes both wrapped streams; an
                // exception before this point leaves a partly written file.
                out.close();
            } catch (IOException e) {
                // Failures go to standard error and are shown to the user in a dialog.
                System.err.println(e.getMessage());
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(), Messages.getString("SaveSpecAndBody.1"), null);
            } catch (SQLException e) {
                System.err.println(e.getMessage());
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(), Messages.getString("SaveSpecAndBody.1"), null);
            } finally {
                DBUtil.closeResultSet(rs);
                // Closes the writer when it exists, which also closes the streams; otherwise it
                // closes only the raw stream, which may have opened before building the writer
                // failed, e.g. on an unsupported encoding.
                try {
                    if (out != null)
                        out.close();
                    else if (fstream != null)
                        fstream.close();
                } catch (IOException e) {
                    System.err.println(e.getMessage());
                }
                // Runs after every outcome once the lock has been taken.
                Connections.getInstance().unlock(connectionName);
            }
        }
    }
}
