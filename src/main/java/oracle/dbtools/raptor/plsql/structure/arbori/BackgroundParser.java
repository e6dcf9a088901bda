package oracle.dbtools.raptor.plsql.structure.arbori;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.utils.NamedSwingWorker;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * A simple background parser.
 */
public class BackgroundParser implements TextBufferListener, EditorPlugin {

    private static Logger logger =
        Logger.getLogger(BackgroundParser.class.getName());

    public List<LexerToken> src = null;
    public List<LexerToken> allSrc = null;
    public String text = null;
    /**
     * Edits since the last parse, one range per buffer change. Inserting 3 chars at offset 10 is
     * stored as (10,13), and removing 3 chars there as (10,7), so start greater than end marks a
     * removal. parse() replaces the list, so a non-empty list means the text changed after the
     * parse began.
     */
    public ArrayList<NumberRange> increments = new ArrayList<NumberRange>();

    /**
     * The textbuffer associated with this BackgroundParser.
     */
    private TextBuffer buffer = null;

    /**
     * The Earley state machine.
     */
    public Matrix matrix = null;

    /**
     * The Earley parse tree root.
     */
    public ParseNode root = null;

    /**
     * The syntax error found by the last parse, if any.
     */
    public SyntaxError error = null;

    /**
     * The Arbori parser.
     */
    Earley earley;

    /**
     * No-arg constructor.
     */
    BackgroundParser() {
        super();
        try {
            // A failure to load the shared Arbori grammar parser is treated as unrecoverable.
            earley = Program.getArboriParser();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Listener method for TextBuffer.
     *
     * @param buffer The TextBuffer.
     * @param offset The TextBuffer offset.
     */
    public void attributeUpdate(TextBuffer buffer, int offset) {
        // Do nothing.
    }

    /**
     * Time of the last buffer edit in msec, and -1 until the first edit. The monitor waits until
     * this is 250 msec old.
     */
    long lastUpdate = -1;

    public BasicEditorPane editor;

    /**
     * Listener method for TextBuffer.
     *
     * @param buffer The TextBuffer.
     * @param offset The TextBuffer offset.
     * @param length The length affected in the TextBuffer.
     * @param string An array of char with the text affected.
     */
    public synchronized void insertUpdate(TextBuffer buffer, int offset, int length,
                             char[] string) {
        // The buffer updates make note of the number of affected positions after the offset.
        this.buffer = buffer;
        // Recorded even while a parse runs, so parse() can see afterwards that its result is
        // stale.
        increments.add(new NumberRange(offset, offset + length));
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Listener method for TextBuffer.
     *
     * @param buffer The TextBuffer.
     * @param offset The TextBuffer offset.
     * @param length The length affected in the TextBuffer.
     * @param string An array of char with the text affected.
     */
    public synchronized void removeUpdate(TextBuffer buffer, int offset, int length,
                             char[] string) {
        // The buffer updates have a negative length and move the offset to the original start.
        this.buffer = buffer;
        // Stores offset-length as the end, e.g. removing 4 chars at 20 gives (20,16). isInsertion
        // and isSingleChar rely on this order.
        increments.add(new NumberRange(offset, offset - length));
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Update the text, which extracts it from the current TextBuffer.
     *
     * @return <code>true</code> if the text was successfully extracted,
     *         otherwise <code>false</code>
     */
    private boolean extractText() {
        boolean ok=false;
        // Gives up instead of blocking when the lock is held. The monitor simply tries again on a
        // later poll.
        if (!buffer.tryReadLock()) {
            return ok;
        }
        try {
            // Text over 5,000,000 chars stops the reparse monitor by setting quit, not just this
            // read.
            if (buffer.getLength() > 5000000) {
                quit = true;
                Logger.getLogger(this.getClass().getName()).warning("Mem exceeded");
                return ok;
            }
            text = buffer.getString(0, buffer.getLength());
            if (text == null) {
                return ok;
            }

            ok = true;
        } catch (Exception e) {
        } finally {
            // Unlock errors are swallowed so the result computed above is still returned.
            try {
                buffer.readUnlock();
            } catch (Throwable e) {
            }
        }
        return ok;
    }

    /**
     * Ends the monitor loop, which clears the listeners itself on exit.
     */
    public void deinstall(BasicEditorPane pane) {
        this.quit = true;

        if (buffer != null) {
            buffer.removeTextBufferListener(this);
        }
        pane.deinstallPlugin(this);
    }

    /**
     * Runs on the monitor worker once its loop has ended.
     */
    private void cleanup() {
        listeners.clear();
    }

    /**
     * Install the parser as a plugin to an editor.
     *
     * @param editor The editor receiving the parser plugin.
     */
    public void install(BasicEditorPane editor) {
        // With an editor set, parse() applies the 15K token limit.
        this.editor = editor;
        // Set the buffer and add the listener.
        buffer = ((BasicDocument)editor.getDocument()).getTextBuffer();
        buffer.addTextBufferListener(this);
        // Text is read here only if none was read yet, and init() reads it again anyway.
        if (this.text == null) {
            extractText();
        }

        // Do the initial parse.
        init();
    }

    boolean quit = false;

    /**
     * These describe the edits behind the latest monitor reparse. They are computed before parse()
     * empties the list, and the initial parse leaves them unchanged.
     */
    public boolean isInsertion=false;
    public boolean isSingleChar=false;
    static int cnt=0;
    int instance;
        /**
         * Process the initial parse and (re)start the reparse monitor.
         */
    private void init() {
        // If the text cannot be read here, src stays null and the monitor parses on its first poll
        // instead of waiting for an edit.
        this.src = null; // Clear last parse to force a fresh parse
        if (extractText()){
        try {
            parse();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        }
        

        // Clears a quit left by deinstall or by the size check in the initial read.
        // Text that is too large sets it again on the first poll.
        quit = false;
        try
        {
            // Numbers the worker names; the counter is shared by all instances.
            instance=(cnt++);
            // reparse monitor running in a background worker
            new NamedSwingWorker("Arbori Background Parser#"+instance) {
                public Object construct() {
                    
                    // Reparse once edits have settled for 250 msec, or when nothing has been parsed yet.

                    while (!quit) {
                        try {
                            // don't run more than ten times a second
                            Thread.sleep(100);
                        } catch (InterruptedException ists) {
                        }

                        // Skips while the last edit is under 250 msec old or no edits are pending,
                        // but with src null it parses regardless. E.g. typing every 200 msec
                        // delays the reparse until a pause.
                        if (src != null && (System.currentTimeMillis()-lastUpdate<250 || increments.size()==0)) {
                            continue;
                        }
                        isInsertion=isInsertion();
                        isSingleChar=isSingleChar();
                        if (extractText()) {
                            try {
                                parse();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cleanup();

                    return null;
                }
            }.start();
        } catch (IllegalThreadStateException e) {
        }
    }
    public boolean isParsing = false;

    /**
     * Parse the text.
     */
    public void parse() {
        // A fresh list before parsing: edits arriving during the parse land here and mark this
        // result stale.
        increments = new ArrayList<NumberRange>();

        isParsing = true;
        @SuppressWarnings("unused")
            long msec = System.currentTimeMillis();

        if (this.text == null) {
            isParsing = false;
            return;
        }

        // Extract the source by tokenizing the text string.
        if (this.editor != null) {
            allSrc = LexerToken.parse(text, true, 57);
            List<LexerToken> tSrc = LexerToken.parse(this.text, false, 57);
            // limit auto-parse to 15K tokens
            if (tSrc.size()<15000){
                // Initialize the parser matrix with the token list.
                Matrix o = new Matrix(earley);
                earley.parse(tSrc, o);
                // Now parse the token list trying to match the 'goal' symbol.
                root = earley.forest(tSrc, o);
                this.matrix = o;
                error=SyntaxError.checkSyntax(this.text, new String[]{"program"},tSrc,earley, this.matrix);
            }else{
                // Above the limit the tree, matrix and error are cleared, yet src below still
                // takes the new tokens.
                this.root=null;
                this.matrix=null;
                error=null;
            }

            // Cache the source. This list of tokens can be used by others.
            src = tSrc;
        } else {

            // Without an editor there is no token limit and allSrc is left untouched.
            this.src = LexerToken.parse(this.text, false, 57);

            // Initialize the parser matrix with the token list.
            this.matrix = new Matrix(earley);
            earley.parse(this.src, this.matrix);
            // Now parse the token list trying to match the 'goal' symbol.
            this.root = earley.forest(this.src, this.matrix);
        error=SyntaxError.checkSyntax(this.text, new String[]{"program"},src,earley, this.matrix);
        }
        isParsing = false;

        @SuppressWarnings("unused")
        long end = System.currentTimeMillis();
        // Listeners are copied under the lock and notified outside it, so a listener may add or
        // remove listeners while being notified.
        List<ParserEventListener> listeners = new LinkedList<ParserEventListener>();
        synchronized(this.listeners) {
            for (ParserEventListener listener : this.listeners) {
                listeners.add(listener);
            }
        }
        for (ParserEventListener listener : listeners) {
            try {
                // Stops notifying once new edits have arrived, since the next parse will notify
                // again.
                if (increments.size()>0) return;
                listener.stateChanged(this);
            } catch (Throwable e) {
                // A failing listener does not stop the others.
                e.fillInStackTrace();
            }
        }
        // The repaint is skipped too when the result is already stale.
        if (increments.size()>0) return;
        if (this.editor != null) {
            this.editor.repaint();
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // do nothing
    }

    private List<ParserEventListener> listeners =
        new ArrayList<ParserEventListener>();

    public void addParserEventListener(ParserEventListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public void removeParserEventListener(ParserEventListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Follows chained edits until the position stops moving, at most once per edit. E.g. with inserts (10,13) then
     * (13,15), position 15 maps to 13 and then to 10.
     */
    public int recalculatePosition(int position){
        int current=recalcPos(position);
        for (int i=1; current!=position && i<increments.size(); i++){
            position=current;
            current=recalcPos(position);
        }
        return current;
    }

    /**
     * find the current position based on the list of increments update since last parse
     * @param position the position to map
     * @return the start of the increment ending at the position, or the position itself
     */
    private int recalcPos(int position) {
        for(NumberRange nr : increments){
            // Only an exact end match moves the position. For a removal (10,7), position 7 maps to
            // 10.
            if (nr.end==position) return nr.start;
        }
        return position;
    }



    /**
     * True only when at least one edit inserted text and none removed any. Zero-length ranges are
     * ignored, and an empty list gives false.
     */
    private synchronized boolean isInsertion() {
           boolean isInsert=false;
        for(NumberRange nr : increments){
            if (nr.start<nr.end) {
                isInsert=true;
            } else  if (nr.start>nr.end) {
                // reset this is only an insert if all increments are >0
                isInsert=false;
                // A single removal decides the result, whatever comes before or after it.
                break;
            }
         }
        return isInsert;
    }

    /**
     * True only for exactly one edit inserting one char, e.g. (10,11). A one-char removal (10,9)
     * gives false.
     */
    private synchronized boolean isSingleChar() {
        if (increments.size()!=1) return false;
        for(NumberRange nr : increments){
            if ((nr.start+1)!=nr.end) return false;
        }
        return true;
     }
}
