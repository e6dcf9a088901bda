// Stand-in for the IDE host API (not rebuilt here): the file a file builder is about to create.
package oracle.jdeveloper.builder.file;

import oracle.ide.Context;
import oracle.jdeveloper.builder.AbstractBuilderModel;

public abstract class FileBuilderModel extends AbstractBuilderModel
{
  /** The name of the new file. */
  public static class SourceModel
  {
    private final String _extension;
    private String _fileName;

    SourceModel(String extension)
    {
      _extension = extension;
    }

    public void generateDefaultFileName(String baseName)
    {
      _fileName = baseName + _extension;
    }

    public String getFileName()
    {
      return _fileName;
    }
  }

  private final SourceModel _sourceModel;
  private String _relativeDirectory = "";

  protected FileBuilderModel(Context context, String extension)
  {
    super(context);
    _sourceModel = new SourceModel(extension);
  }

  public SourceModel getSourceModel()
  {
    return _sourceModel;
  }

  public void setRelativeDirectory(String dir)
  {
    _relativeDirectory = dir;
  }


  public abstract String getFileType();

  public abstract String getBuilderType();

  protected abstract String getBaseName();

  protected void initializeFromContext(Context context)
  {
    setProject(context.getProject());
    _sourceModel.generateDefaultFileName(getBaseName());
  }
}
