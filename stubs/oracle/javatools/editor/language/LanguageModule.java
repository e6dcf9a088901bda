// Stand-in for the IDE host API (not rebuilt here): a language known to the editor; creating one registers it
// for its file types and registers its styles.
package oracle.javatools.editor.language;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.EditorProperties;

public abstract class LanguageModule
{
  private static final Map<String, LanguageModule> s_byType = new ConcurrentHashMap<String, LanguageModule>();

  protected LanguageModule()
  {
    for (String type : getSupportedFileTypes())
    {
      s_byType.put(type.toLowerCase(Locale.ROOT), this);
    }
    registerStyles(EditorProperties.getProperties().getStyleRegistry());
  }

  public abstract String getPresentationName();

  public abstract String[] getSupportedFileTypes();

  public String[] getStyleNames()
  {
    return new String[0];
  }

  public String getContentSample()
  {
    return "";
  }

  public void registerStyles(StyleRegistry registry)
  {
  }

  public abstract LanguageSupport createLanguageSupport();

  public BlockRenderer createBlockRenderer(TextBuffer buffer)
  {
    return null;
  }

  /** A new support of the language registered for the file's extension, or null. */
  public static LanguageSupport createSupportForFileType(String fileName)
  {
    if (fileName == null)
    {
      return null;
    }
    String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    LanguageModule module = s_byType.get(ext);
    return module == null ? null : module.createLanguageSupport();
  }
}
