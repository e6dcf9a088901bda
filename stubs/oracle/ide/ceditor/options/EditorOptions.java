// Stand-in for the IDE host API (not rebuilt here): the code editor's behaviour settings.
package oracle.ide.ceditor.options;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

/**
 * Reads and writes the editor's behaviour settings as named booleans in a hash structure found or
 * created under a fixed key of the given storage; each getter passes its own default for an absent
 * key.
 */
public final class EditorOptions extends HashStructureAdapter
{
  private static final String DATA_KEY = "oracle.ide.ceditor.options.EditorOptions";

  private EditorOptions(HashStructure hash)
  {
    super(hash);
  }

  public static EditorOptions getInstance(PropertyStorage storage)
  {
    return new EditorOptions(findOrCreate(storage, DATA_KEY));
  }

  public boolean getAutoIndent() { return _hash.getBoolean("autoIndent", true); }
  public void setAutoIndent(boolean v) { _hash.putBoolean("autoIndent", v); }
  public boolean getUseBlockOnSelection() { return _hash.getBoolean("useBlockOnSelection", true); }
  public void setUseBlockOnSelection(boolean v) { _hash.putBoolean("useBlockOnSelection", v); }
  public boolean getUseJumpScroll() { return _hash.getBoolean("useJumpScroll", false); }
  public void setUseJumpScroll(boolean v) { _hash.putBoolean("useJumpScroll", v); }
  public boolean getUseSmartHome() { return _hash.getBoolean("useSmartHome", true); }
  public void setUseSmartHome(boolean v) { _hash.putBoolean("useSmartHome", v); }
  public boolean getUseSmartEnd() { return _hash.getBoolean("useSmartEnd", true); }
  public void setUseSmartEnd(boolean v) { _hash.putBoolean("useSmartEnd", v); }
  public boolean getUseCaseDelimitedWord() { return _hash.getBoolean("useCaseDelimitedWord", false); }
  public void setUseCaseDelimitedWord(boolean v) { _hash.putBoolean("useCaseDelimitedWord", v); }
  public boolean getUseLineStartForWord() { return _hash.getBoolean("useLineStartForWord", true); }
  public boolean getUseLineEndForWord() { return _hash.getBoolean("useLineEndForWord", true); }
  public boolean getCutCopyLine() { return _hash.getBoolean("cutCopyLine", true); }
  public void setCutCopyLine(boolean v) { _hash.putBoolean("cutCopyLine", v); }
  public boolean getImportsCopyPaste() { return _hash.getBoolean("importsCopyPaste", false); }
  public void setImportsCopyPaste(boolean v) { _hash.putBoolean("importsCopyPaste", v); }
  public boolean getIndentCopyPaste() { return _hash.getBoolean("indentCopyPaste", false); }
  public void setIndentCopyPaste(boolean v) { _hash.putBoolean("indentCopyPaste", v); }
  public boolean getReformatCopyPaste() { return _hash.getBoolean("reformatCopyPaste", false); }
  public void setReformatCopyPaste(boolean v) { _hash.putBoolean("reformatCopyPaste", v); }
  public boolean getEscapeStringPaste() { return _hash.getBoolean("escapeStringPaste", false); }
  public void setEscapeStringPaste(boolean v) { _hash.putBoolean("escapeStringPaste", v); }
  public boolean getReuseUndoEvent() { return _hash.getBoolean("reuseUndoEvent", true); }
  public boolean getReuseDocEvent() { return _hash.getBoolean("reuseDocEvent", true); }
  public boolean getUseExpensivePasteChecking() { return _hash.getBoolean("useExpensivePasteChecking", false); }
}
