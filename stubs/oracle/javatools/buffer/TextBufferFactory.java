// Stand-in for the IDE host API (not rebuilt here): creates text buffers, each backed by a Swing document.
package oracle.javatools.buffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public final class TextBufferFactory
{
  private TextBufferFactory()
  {
  }

  public static ReadTextBuffer createReadTextBuffer(String text)
  {
    TextBuffer buffer = createTextBuffer();
    if (text != null)
    {
      buffer.insert(0, text.toCharArray());
    }
    return buffer;
  }

  public static TextBuffer createTextBuffer()
  {
    return createTextBuffer(new PlainDocument());
  }

  /** A buffer whose text is the given document's text. */
  public static TextBuffer createTextBuffer(Document document)
  {
    return new DocumentBuffer(document);
  }

  /**
   * Makes document the buffer's text from now on (an editor's document that was filled with the
   * buffer's text); the buffer's listeners stay.
   */
  public static void attach(TextBuffer buffer, Document document)
  {
    ((DocumentBuffer) buffer).attach(document);
  }

  private static final class DocumentBuffer implements TextBuffer, DocumentListener, UndoableEditListener
  {
    private Document doc;
    private volatile boolean modified;
    private int editDepth;
    private CompoundEdit edit;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final List<TextBufferListener> listeners = new CopyOnWriteArrayList<TextBufferListener>();

    DocumentBuffer(Document doc)
    {
      this.doc = doc;
      doc.addDocumentListener(this);
    }

    synchronized void attach(Document newDoc)
    {
      doc.removeDocumentListener(this);
      if (editDepth > 0)
      {
        doc.removeUndoableEditListener(this);
        newDoc.addUndoableEditListener(this);
      }
      doc = newDoc;
      newDoc.addDocumentListener(this);
    }

    public int getLength()
    {
      return doc.getLength();
    }

    public char getChar(int offset)
    {
      return getString(offset, 1).charAt(0);
    }

    public String getString(int offset, int length)
    {
      try
      {
        return doc.getText(offset, length);
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public char[] getChars(int offset, int length)
    {
      return getString(offset, length).toCharArray();
    }

    public LineMap getLineMap()
    {
      return new LineMap()
      {
        private Element root()
        {
          return doc.getDefaultRootElement();
        }

        public int getLineCount()
        {
          return root().getElementCount();
        }

        public int getLineFromOffset(int offset)
        {
          return root().getElementIndex(offset);
        }

        public int getLineStartOffset(int line)
        {
          return root().getElement(line).getStartOffset();
        }

        public int getLineEndOffset(int line)
        {
          return root().getElement(line).getEndOffset();
        }
      };
    }

    public void readLock()
    {
      lock.readLock().lock();
    }

    public boolean tryReadLock()
    {
      return lock.readLock().tryLock();
    }

    public void readUnlock()
    {
      if (lock.getReadHoldCount() > 0)
      {
        lock.readLock().unlock();
      }
    }

    public void writeLock()
    {
      lock.writeLock().lock();
    }

    public void writeUnlock()
    {
      if (lock.isWriteLockedByCurrentThread())
      {
        lock.writeLock().unlock();
      }
    }

    public boolean isReadLocked()
    {
      return lock.getReadLockCount() > 0;
    }

    public boolean isWriteLocked()
    {
      return lock.isWriteLocked();
    }

    public synchronized void beginEdit()
    {
      if (editDepth++ == 0)
      {
        edit = new CompoundEdit();
        doc.addUndoableEditListener(this);
      }
    }

    public synchronized UndoableEdit endEdit()
    {
      if (editDepth == 0 || --editDepth > 0)
      {
        return edit;
      }
      doc.removeUndoableEditListener(this);
      edit.end();
      return edit;
    }

    public synchronized void undoableEditHappened(UndoableEditEvent e)
    {
      edit.addEdit(e.getEdit());
    }

    public void insert(int offset, char[] chars)
    {
      try
      {
        doc.insertString(offset, new String(chars), null);
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public void insert(int offset, java.io.Reader in) throws java.io.IOException
    {
      java.io.StringWriter text = new java.io.StringWriter();
      try (java.io.Reader r = in)
      {
        r.transferTo(text);
      }
      insert(offset, text.toString().toCharArray());
    }

    public void remove(int offset, int length)
    {
      try
      {
        doc.remove(offset, length);
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public void append(char[] chars)
    {
      insert(doc.getLength(), chars);
    }

    public boolean isModified()
    {
      return modified;
    }

    public void clearModified()
    {
      modified = false;
    }

    public void removeToEnd(int offset)
    {
      remove(offset, doc.getLength() - offset);
    }

    public OffsetMark addOffsetMark(int offset)
    {
      try
      {
        final Position p = doc.createPosition(offset);
        return new OffsetMark()
        {
          public int getOffset()
          {
            return p.getOffset();
          }
        };
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public void removeOffsetMark(OffsetMark mark)
    {
    }

    public void addTextBufferListener(TextBufferListener listener)
    {
      listeners.add(listener);
    }

    public void removeTextBufferListener(TextBufferListener listener)
    {
      listeners.remove(listener);
    }

    public void insertUpdate(DocumentEvent e)
    {
      modified = true;
      char[] value = getString(e.getOffset(), e.getLength()).toCharArray();
      for (TextBufferListener l : listeners)
      {
        l.insertUpdate(this, e.getOffset(), e.getLength(), value);
      }
    }

    public void removeUpdate(DocumentEvent e)
    {
      modified = true;
      for (TextBufferListener l : listeners)
      {
        l.removeUpdate(this, e.getOffset(), e.getLength(), null);
      }
    }

    public void changedUpdate(DocumentEvent e)
    {
      for (TextBufferListener l : listeners)
      {
        l.attributeUpdate(this, e.getOffset());
      }
    }
  }
}
