/*
 * Resolves a schema and program unit to the URL of its database source, and can redirect to a
 * linked file instead. The connection name comes from the constructor, or else from the project's
 * run configuration. The unit becomes a dot-joined string for ArgusHelper, and the resulting URL
 * is kept only if it exists. When the LINKDBWITHFILESOURCES setting is on and a file is linked to
 * that URL, the file is returned if both sources match; otherwise the database URL is returned
 * with a one-time warning per file.
 */
package oracle.dbtools.raptor.runner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.logging.Logger;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.SourceFinder;

/**
 * Source Finder for DB sources
 */
public final class DBSourceFinder implements SourceFinder 
{
  private static Logger logger = 
    Logger.getLogger(DBSourceFinder.class.getName());
  private String _cName;
  
  public DBSourceFinder(String cName) {
    this._cName = cName;
  }
  /**
   * Holds the file URLs already warned about, shared by all instances; a file leaves the set when
   * its sources match again or through resetWarning.
   */
  private static HashSet<String> warned = new HashSet<String>();
  /**
   * Finds a DB source
   */
  public URL findSourceFile(Workspace workspace, Project project,  String schema, String unit) 
  {
    URL retVal = null;
    // The constructor's name takes priority; a null or empty result from either source skips the
    // lookup, so null is returned.
    String cName = _cName != null? _cName : getProjectConnectionName(project);
    
    if (cName != null && cName.length() > 0)
    {
      retVal = findSourceFile(cName, schema, unit);
    }
    // See if we should return the db source or file based source
    if (retVal != null && DBConfig.getInstance().getBoolean("LINKDBWITHFILESOURCES")) {
      String sURL = oracle.dbtools.raptor.navigator.plsql.Project.getInstance().getFileURL(retVal.toString());
      if (sURL != null) {
        try {
          URL filesourceURL = new URL(sURL);
          Node dbnode = NodeFactory.findOrCreate(retVal);
          Node filenode = NodeFactory.findOrCreate(filesourceURL);
          // If either node is not a PL/SQL node the sources cannot be compared, so the file URL is
          // returned unchecked.
          if (!(dbnode instanceof PlSqlNode) || !(filenode instanceof PlSqlNode)) {
            return filesourceURL;
          }
          String dbsrc = ((PlSqlNode) dbnode).getSource();
          // One trailing newline is dropped from each side and the texts are compared ignoring
          // case, so "BEGIN NULL; END;\n" matches "begin null; end;".
          if (dbsrc.endsWith("\n")) {
            dbsrc = dbsrc.substring(0,dbsrc.length()-1);
          }
          String filesrc = ((PlSqlNode) filenode).getSource();
          if (filesrc.endsWith("\n")) {
            filesrc = filesrc.substring(0,filesrc.length()-1);
          }
          if (dbsrc.equalsIgnoreCase(filesrc)) {
            warned.remove(sURL);
            return filesourceURL;
          } else {
            // The dialog appears only the first time a given file mismatches; later mismatches
            // only log.
            if (!warned.contains(sURL)) {
              MessageDialog.information(Ide.getMainWindow(), Messages.getString("DBSourceFinder.Message"), Messages.getString("DBSourceFinder.Title"), null);
            }
            warned.add(sURL);
            logger.warning("Different db and file based sources. Returning db based source.");
            return retVal;            
          }
          
        } catch (MalformedURLException e) {
          logger.severe("Malformed file URL. Returning db based source.");
          return retVal;
        } catch (IllegalAccessException e) {
          logger.severe("IllegalAccessException. Returning db based source.");
          return retVal;
        } catch (InstantiationException e) {
          logger.severe("InstantiationException. Returning db based source.");
          return retVal;
        }   
      }
    }
    return retVal;
  }
  
  /**
   * Lets the dialog appear again for the file whose URL is this node's URL.
   */
  public static void resetWarning(PlSqlNode node) {
    warned.remove(node.getURL().toString());
  }
  
  public static URL findSourceFile(String cName, String schema, String unit) {
    URL source = null;
    String argusString = _createArgusString(schema, unit);
    URL url = ArgusHelper.argusStringToUrl(argusString, cName);
    if (URLFileSystem.exists(url))
    {
      source = url;
      logger.info("CmSourceFinder: URL=" + source);
    }
    return source;
  }
  
  private static RunConfiguration _getRunConfiguration(Project project) {
    if (project != null) {
      return RunConfiguration.getInstance(project);
    } else {
      return null;
    }
  }

  public static String getProjectConnectionName(Project project){
    RunConfiguration runCfg = _getRunConfiguration(project);
    if (runCfg != null) {
      return runCfg.getConnectionName();
    } else {
      return null;
    }
  }
  
  /**
   * Example: pkg "X" and fn "Y.pls" give "X.Y"; only a trailing ".pls" is removed.
   */
  private static String _createArgusString(String pkg, String fn)
  {
    // Remove ".pls"
    String programUnitName = fn;
    if (programUnitName.endsWith(".pls"))
    {
      programUnitName = programUnitName.substring(0, programUnitName.length() - 4);
    }
    return pkg + "." + programUnitName;
  }
}
