/*
 * Defines the Arbori language for the editor: register() sets up a language module for files with
 * the arbori extension, reusing the PL/SQL style set, and an editor add-in that opens ArboriNode
 * elements in ArboriEditor. Each language support instance owns one BackgroundParser, which its
 * document renderer receives and which folding and the text pane read through the public field.
 * Deinstalling the support sets the parser's quit flag.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import oracle.dbtools.raptor.plsql.language.PLSQLStyles;
import oracle.dbtools.util.Logger;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.BraceProvider;
import oracle.javatools.editor.language.DocumentRenderer;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.language.OffsetDescriptionProvider;
import oracle.javatools.editor.language.StyleRegistry;

public class ArboriLanguageSupport
  extends AbstractLanguageSupport
{
  public static void register()
  {
    // Language module
    new LanguageModule()
    {

      public String getPresentationName()
      {
        return "Arbori";
      }

      public String[] getSupportedFileTypes()
      {
        return new String[] { "arbori" };
      }

      @Override
      public String[] getStyleNames()
      {
        return PLSQLStyles.getAllStyleNames();
      }

      @Override
      public String getContentSample()
      {
        return   "include \"std.arbori\"\r\n" + 
        		       "\r\n" + 
        		       "prelude: runOnce -> {\r\n" + 
        		       "    function breaks4JSON() { return true; };\r\n" + 
        		       "    function breaks4XML() { return true; };\r\n" + 
        		       "}";
      }

      public void registerStyles(StyleRegistry registry)
      {
        new PLSQLStyles(registry);
      }

      // Each call makes a new support, and with it a new parser.
      @Override
      public LanguageSupport createLanguageSupport()
      {
        // Create the language support
        return new ArboriLanguageSupport();
      }

      public BlockRenderer createBlockRenderer(TextBuffer tb)
      {
        // This is logged each time a block renderer is made, because rendering is expected to go
        // through the document renderer created below.
        Logger.info(ArboriLanguageSupport.class, "Created BlockRenderer (DocumentRenderer is supposed to be used)");
        return new ArboriBlockRenderer(tb);
      }
    };

    // Editor for Arbori nodes
    EditorAddin ea = new EditorAddin()
    {
      public Class<? extends Editor> getEditorClass()
      {
        return ArboriEditor.class;
      }

      public MenuSpec getMenuSpecification()
      {
        return new MenuSpec("Worksheet", null);
      }

      public boolean isDefault()
      {
        return true;
      }

      // Every element gets the same weight of 100, and isDefault is always true.
      public float getEditorWeight(Element element)
      {
        return 100F;
      }
    };

    // The add-in is registered only for ArboriNode.
    Class[] nodeClsses = new Class[] { ArboriNode.class };
    EditorManager.getEditorManager().register(ea, nodeClsses);
  }

  protected Object getPropertyImpl(String key)
  {
    // Only the line-comment-start key gets an answer, "--"; every other key gives null.
    if (key.equals("line-comment-start"))
    {
      return "--";
    }

    return null;
  }

  /**
   * Background parser.
   */
  public final BackgroundParser parser = new BackgroundParser();

  /**
   * Create document renderer.
   */
  protected DocumentRenderer createDocumentRenderer()
  {
    // The renderer gets the same parser instance that the folding model reads through the parser
    // field.
    return new ArboriDocumentRenderer(this, parser);
  }

  @Override
  public void deinstall()
  {
    // Shutdown is only signalled through the quit flag; nothing here waits for the parser to
    // finish.
    super.deinstall();
    
    // Stop background parser
    parser.quit = true;
  }
  
  /**
   * Dummy brace matcher.
   */
  protected BraceProvider createBraceProvider()
  {
    return new BraceProvider()
      {
        // Both methods return 0 for any offset and kind.
        public int isPartOfBrace(int offset, NumberRange kind)
        {
          return 0;
        }

        public int findMatchingBrace(int offset, NumberRange kind,
                                     NumberRange matchingKind)
        {
          return 0;
        }
      };
  }

  /**
   * Dummy offset description provider.
   */
  protected OffsetDescriptionProvider createOffsetDescriptionProvider()
  {
    return new OffsetDescriptionProvider()
      {
        public String getDescription(TextBuffer textBuffer, int offset)
        {
          // For offset 42 the description is "Offset=42".
          return "Offset=" + offset;
        }
      };
  }
}
