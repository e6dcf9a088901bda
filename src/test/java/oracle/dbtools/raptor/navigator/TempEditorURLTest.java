/*
 * Checks that editor nodes are backed by real temporary files. An XMLType value opened through a
 * breakout action gets a node whose URL uses the sqldev.xml protocol; saving that node hands the
 * listener a new value whose load-from URL names a file holding the typed text. A transient node
 * turns dirty once edited and is then written to its own file by autosave. Each test starts the
 * test host before it builds any node.
 */
package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.Gui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.raptor.extendedtype.XMLExtendeType;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;
import oracle.dbtools.raptor.navigator.net.editor.XMLTypeBreakoutEditorAction;
import oracle.dbtools.raptor.navigator.net.editor.XMLTypeNodeFactory;
import oracle.dbtools.raptor.navigator.net.project.TransientNodeFactory;
import oracle.dbtools.test.TestHost;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;

import org.junit.jupiter.api.Test;

/** Editor documents backed by temporary files (an XMLType value broken out; autosaved transient nodes). */
class TempEditorURLTest
{
  private static void type(TextNode node, String text)
  {
    // The buffer is released in the finally block, so it is given back even when an edit step
    // throws.
    TextBuffer buffer = node.acquireTextBuffer();
    try
    {
      buffer.beginEdit();
      // Removing from offset 0 to the end clears the whole document, so the typed text replaces it
      // rather than being added to it.
      buffer.removeToEnd(0);
      buffer.append(text.toCharArray());
      buffer.endEdit();
    }
    finally
    {
      node.releaseTextBuffer();
    }
  }

  private static String read(URL fileURL) throws Exception
  {
    // new File(URI) accepts only file URIs, so both URLs this reads (the saved value's and the
    // transient node's) must point at local files.
    return new String(Files.readAllBytes(new File(fileURL.toURI()).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void xmlValueIsEditedInATemporaryFileAndHandedBackOnSave() throws Exception
  {
    TestHost.start();
    List<Object> saved = new CopyOnWriteArrayList<Object>();
    BreakoutEditorListener cell = new BreakoutEditorListener()
    {
      public void save(Object value)
      {
        saved.add(value);
      }

      public boolean savable()
      {
        return true;
      }
    };
    XMLExtendeType value = new XMLExtendeType(null);
    TextNode node = (TextNode) XMLTypeNodeFactory.findOrCreate(null, new XMLTypeBreakoutEditorAction(value, cell));
    // Only the editor node uses this protocol; the value handed back on save carries a plain file
    // URL, as read below requires.
    assertEquals("sqldev.xml", node.getURL().getProtocol());
    type(node, "<a>1</a>");
    node.save();
    // One node.save() produces exactly one save call on the listener.
    assertEquals(1, saved.size());
    URL file = ((XMLExtendeType) saved.get(0)).getLoadFromURL();
    assertNotNull(file);
    assertEquals("<a>1</a>", read(file));
  }

  @Test
  void transientNodeIsAutosaved() throws Exception
  {
    TestHost.start();
    TextNode node = TransientNodeFactory.findOrCreate(TextNode.class, "navtemp.sql");
    type(node, "select 1 from dual");
    assertTrue(node.isDirty());
    // Polls until autosave clears the dirty flag; the file is read only after that, so the check
    // sees the written text.
    until("autosave", () -> !node.isDirty());
    assertEquals("select 1 from dual", read(node.getURL()));
  }
}
