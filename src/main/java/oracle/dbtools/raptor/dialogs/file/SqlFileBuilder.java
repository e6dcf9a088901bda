/*
 * Defines the file builder for SQL files: its icon, short and long labels, help ID, title and
 * header image. It also supplies a private model that is built afresh from each context. That
 * model fixes the ".sql" extension, the file type and builder type texts, and the untitled base
 * name used for the default file name.
 */
package oracle.dbtools.raptor.dialogs.file;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.dialogs.Messages;
import oracle.ide.Context;
import oracle.ide.db.DBIcons;
import oracle.ide.resource.GalleryArb;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.builder.AbstractBuilderModel;
import oracle.jdeveloper.builder.file.FileBuilder;
import oracle.jdeveloper.builder.file.FileBuilderModel;

public final class SqlFileBuilder extends FileBuilder
{
    public Icon getIcon() {
    	return OracleIcons.getIcon("sqlfile.png");
    }
    public String getShortLabel()
    {
        return GalleryArb.getString(152);
    }

    public String getLongLabel()
    {
        return GalleryArb.getString(153);
    }

    protected String getHelpID()
    {
        return "f1_sqlfiled_html";
    }

    protected AbstractBuilderModel _buildModel(Context inContext)
    {
        // Each call builds a new model from the given context.
        return new SQLFileBuilderModel(inContext);
    }
    
    protected String _getTitleString()
    {
        return SqlFileRes.getString("SQLFILE_TITLE");
    }
    
    /**
	  * Get the image to use for the dialog header.
	  *
	  * @return the image.
	  */
	 protected Image getHeaderImage()
	 {
	     return DBIcons.getImage(33);
	 } 
  
    /**
     * Model that carries the SQL-specific file type, builder type, base name and context setup.
     */
    private static final class SQLFileBuilderModel extends FileBuilderModel
  {

    private SQLFileBuilderModel(Context inContext)
    {
      // Passes ".sql" as the extension to FileBuilderModel.
      super(inContext, ".sql");
    }

    public String getFileType()
    {
      return SqlFileRes.getString("SQLFILE_TYPE");
    }

    public String getBuilderType() {
      return Messages.getString("SqlFileBuilder.1");
    }

    protected String getBaseName()
    {
      return SqlFileRes.getString("UNTITLED");
    }

    protected void initializeFromContext(Context inContext)
    {
      // Sets the project and an empty relative directory, then generates the default file name
      // from the untitled base name.
      setProject(inContext.getProject());
      setRelativeDirectory("");
      getSourceModel().generateDefaultFileName(getBaseName());
    }
  }
}
