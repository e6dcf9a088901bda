package oracle.dbtools.raptor.refactor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.ActionPreInvoker;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditDescriptor;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.TextRange;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.resource.EditorBundle;

/**
 * This class respresents a number of ranges of text in a document that are
 * intended to be editted dynamically and synchronously.
 * 
 * The editor will be in active, edit mode if it has one or more
 * ranges-of-interest to edit. When the attached editor enters edit mode it
 * installs an action hook to listen for the TAB key. When the user uses the TAB
 * key the caret is moved to the next range-of-interest. If no more
 * ranges-of-interest exist it advances the caret to the position immediately
 * after the total range and exits edit mode.
 * 
 * There is not check to insure that the ranges-of-interest contain similar text.
 * So it is possible to break a document in such a way that its syntax is lost.
 * So, use with care.
 * 
 * @see oracle.javatools.editor.editcommands.TextTabber
 * 
 */

public final class MultiFieldEdit implements KeyListener, FocusListener
{
    /**
     * Span that encloses every range. It is set by setValidRange or, if still null, computed in
     * start. Tabbing past its end or before its start leaves edit mode.
     */
    private TextRange totalValidRange;

    /**
     * nextRange, previousRange and the overlap scan in documentChanged walk this set in its sorted
     * order and treat neighbours in it as neighbours in the document.
     */
    private SortedSet<TextRange> ranges = new TreeSet<TextRange>();

    private TextBuffer buffer;

    private BasicEditorPane editor;
    private CaretL caretL = new CaretL();
    private KeyPressActionHookInvoker actionHookInvoker = new KeyPressActionHookInvoker();
    private boolean disposed = false;
    private HighlightLayer highlightLayer;
    private static HighlightStyle highlightStyle;
    private DocumentL documentL = new DocumentL();

    //Holds the text range that the caret is currently in
    private TextRange currentRange;

    //Holds the text range that the caret was in at the last document change
    private TextRange editedRange;

    /**
     * @see #setEnterIsSelect(boolean)
     */
    private boolean consumeEnter = false;

    /**
     * start refuses to run with fewer ranges than this, and documentChanged deactivates once edits
     * leave fewer than this.
     */
    private final static int MIN_VALID_RANGE_SIZE = 1;

    public enum InvalidRangeAction
    {
        STOP, REMOVE_RANGES
    };

    /**
     * This controls the action that will be taken if a range-of-interest is deleted
     * and so the position of one or more ranges-of-interest become invalid.
     */
    private InvalidRangeAction invalidRangeAction = InvalidRangeAction.REMOVE_RANGES;

    /**
     * Style used for highlighting:
     */
    private static final String HIGHLIGHT_STYLE_NAME = "tab-field";

    /**
     * Registered property change listeners.
     */
    private transient ArrayList propertyChangeListeners = new ArrayList(2);

    /**
     * Fired when installed into the editor and becomes active or after the text
     * tabber has been disposed and is no longer active.
     */
    public static final String PROPERTY_ACTIVE = "PROPERTY_ACTIVE";

    /**
     * Fired when the enter key selects the current range.
     * 
     * @see #setEnterIsSelect(boolean)
     */
    public static final String PROPERTY_SELECT = "PROPERTY_SELECT";

    /**
     * Fired after a change in the field the caret is currently inside of.
     * 
     * @see PropertyChangeEvent#getOldValue()
     * @see PropertyChangeEvent#getNewValue()
     */
    public static final String PROPERTY_RANGE_CHANGE = "PROPERTY_RANGE_CHANGE";

    /**
     * Fired just prior to a change in the field the caret is currently inside of.
     */
    public static final String PROPERTY_RANGE_CHANGE_PENDING =
        "PROPERTY_RANGE_CHANGE_PENDING";
    /**
     * Static, so it is shared by every instance. start sets it and only finishEdit clears it.
     */
    public static boolean inEditMode;
    static
    {
        // Runs once per class load. A style already registered under the same name is reused
        // rather than created twice.
        HighlightRegistry highlightRegistry =
            EditorProperties.getProperties().getHighlightRegistry();
        // Reuse a previously installed style with the same name.
        highlightStyle = highlightRegistry.lookupStyle(HIGHLIGHT_STYLE_NAME);
        if (highlightStyle == null)
        {
            highlightStyle =
                highlightRegistry.createStyle(HIGHLIGHT_STYLE_NAME, EditorBundle
                    .get("TAB_FIELD_HIGHLIGHT"), true, 75,
                    null, new Color(0xe7e7e7));
        }
        inEditMode = false;
    }

    /**
     * The editor's document must be a BasicDocument, or the cast throws ClassCastException. All
     * ranges are created against its text buffer.
     */
    public MultiFieldEdit(BasicEditorPane editor)
    {
        this.editor = editor;
        this.buffer = ((BasicDocument)editor.getDocument()).getTextBuffer();
    }

    /**
     * Controls if the enter key will select the current text range. You must
     * listen for the PROPERTY_SELECT property change event.
     * 
     * @param consume
     *          if true the enter key is meant to select the current text range.<br>
     *          if false (default) no <code>PROPERTY_SELECT</code> will be fired.
     * @see #getEnterIsSelect()
     */
    public void setEnterIsSelect(boolean consume)
    {
        this.consumeEnter = consume;
    }

    /**
     * Returns the behavior of the enter key.
     * 
     * @return true if the enter key results in a select.
     * @see #setEnterIsSelect(boolean)
     */
    public boolean getEnterIsSelect()
    {
        return this.consumeEnter;
    }

    /**
     * Adds a new range.
     * 
     * @param startOffset start of the range
     * @param endOffset end of the range
     * @return the range of interest
     */
    public TextRange addRange(int startOffset, int endOffset)
    {
        // A range that compares equal to one already held is not added to the set, but it is still
        // returned.
        TextRange range = new TextRange(buffer, startOffset, endOffset);
        ranges.add(range);
        return range;
    }

    /**
     * Notifies tabber it should no longer change the associated range. Use this when
     * you know a range has become invalid and no longer desireable.
     * 
     * @param range the range to remove from tabbing.
     */
    public void removeRange(TextRange range)
    {
        // The range is disposed even if it was not in the set, so the caller must not use it
        // afterwards.
        ranges.remove(range);
        range.dispose();
    }

    /**
     * The total range can be null.
     * 
     * @param startOffset start of the valid range
     * @param endOffset end of the valid range
     */
    public void setValidRange(int startOffset, int endOffset)
    {
        // The old range is disposed before it is replaced.
        if (totalValidRange != null)
        {
            totalValidRange.dispose();
        }
        totalValidRange = new TextRange(buffer, startOffset, endOffset);
    }

    public synchronized void setActive(boolean active)
    {
        if (active)
        {
            start();
        }
        else
        {
            stop();
        }

    }

    public Collection<TextRange> getTextRanges()
    {
        return Collections.unmodifiableCollection(ranges);
    }

    private void start()
    {
    	MultiFieldEdit.inEditMode = true;
    	showTipWindow();
        // Fails with IllegalStateException if already disposed or if fewer than
        // MIN_VALID_RANGE_SIZE ranges were added.
        if (disposed) { throw new IllegalStateException(
            "Attempt to reactivate a disposed TextTabber"); }

        if (ranges.size() < MIN_VALID_RANGE_SIZE) { throw new IllegalStateException(
            "Not enough ranges to activate TextTabber"); }

        // With no explicit valid range, this takes the smallest span covering all ranges. For
        // example, ranges 10..14 and 30..34 in a 100-character document give 10..34.
        if (totalValidRange == null)
        {
            int start = editor.getDocument().getLength();
            int end = -1;
            for (TextRange range : ranges)
            {
                start = Math.min(start, range.getStartOffset());
                end = Math.max(end, range.getEndOffset());
            }
            totalValidRange = new TextRange(buffer, start, end);
        }

        // Only a range holding the caret is selected. Otherwise currentRange stays null and CaretL
        // ignores caret moves until Tab selects a range.
        for (TextRange range : ranges)
        {
            if (range.contains(editor.getCaretPosition()))
            {
                selectRange(range);
            }
        }
        // This is added after the initial selection, so the caret moves made by selectRange above
        // do not reach caretL.
        editor.addCaretListener(caretL);
        editor.getDocument().addDocumentListener(documentL);
        updateHighlights();
        // Removed in dispose with the same priority value.
        editor.addPreActionInvoker(actionHookInvoker, 1.0);
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_ACTIVE,
            Boolean.FALSE, Boolean.TRUE));
    }

    private void stop()
    {
        if (disposed) { return; }
        // The range last edited supplies the new text, even if the caret has since moved on.
        if (editedRange != null && ranges.contains(editedRange)) currentRange = editedRange;
        // With at most one range, or no range selected, there is nothing to copy, so the edit just ends.
        if (ranges.size() <= 1 || currentRange == null)
        {
        	finishEdit();
        	return;
        }
        String newText = null;
        // This is captured before any buffer change. It is the text the user typed and the text
        // every range receives.
        String currentText = currentRange.getText();
        
        // Takes the text of the first other range, which still holds the text from before the
        // edit.
        for (TextRange range : ranges)
        {
        	if (range != currentRange) {
        		newText = range.getText();
        		break;
        	}
        }
        
    	// restore the original text in the current range
        buffer.remove(currentRange.getStartOffset(), currentRange.getEndOffset() - currentRange.getStartOffset());
        buffer.insert(currentRange.getStartOffset(), newText.toCharArray());
        // Only the copy to every range falls between beginEdit and endEdit. Putting the old text
        // back into the current range happens before it.
        editor.beginEdit(new EditDescriptor("Rename"));
        
        // replace every range with the edited text
        for (TextRange range : ranges)
        {
        	buffer.remove(range.getStartOffset(), range.getEndOffset() - range.getStartOffset());
        	buffer.insert(range.getStartOffset(), currentText.toCharArray());
        }
        editor.endEdit();
        finishEdit();
    }

    /**
     * Order: tear down first, then tell listeners the tool is inactive, then clear the shared
     * flag.
     */
    private void finishEdit(){
        dispose();
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_ACTIVE,
                Boolean.TRUE, Boolean.FALSE));
        MultiFieldEdit.inEditMode = false;
    }


    public void dispose()
    {
        // Second and later calls return at once, so stop and finishEdit may be reached more than
        // once.
        if (disposed) return;
        disposed = true;
        hideTipWindow();
        totalValidRange.dispose();
        for (TextRange range : ranges)
        {
            range.dispose();
        }
        ranges.clear();
        currentRange = null;
        editor.removeCaretListener(caretL);
        editor.getDocument().removeDocumentListener(documentL);
        removeHighlights();
        editor.removePreActionInvoker(actionHookInvoker, 1.0);
    }

    /**
     * Takes action after a range gets deleted. By default merely removes the
     * range with no action
     * 
     * @param invalidRangeAction the action to take
     * @see InvalidRangeAction
     */
    public void setInvalidRangeAction(InvalidRangeAction invalidRangeAction)
    {
        this.invalidRangeAction = invalidRangeAction;
    }

    public InvalidRangeAction getInvalidRangeAction()
    {
        return this.invalidRangeAction;
    }

    /**
     * Sets the caret at the end and then moves it to the start, so the whole range ends up
     * selected with the dot at its start. The pending event comes before the move and the change
     * event after it.
     */
    private void selectRange(TextRange range)
    {
        TextRange oldTextRange = currentRange;
        currentRange = range;

        firePropertyChange(new PropertyChangeEvent(this,
            PROPERTY_RANGE_CHANGE_PENDING, oldTextRange, currentRange));
        editor.setCaretPosition(currentRange.getEndOffset());
        editor.moveCaretPosition(currentRange.getStartOffset());

        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_RANGE_CHANGE,
            oldTextRange, currentRange));
    }

    private void nextRange()
    {
        // Uses the lower end of the selection, so a fully selected range counts from its start.
        // With 10..14 selected and ranges at 10 and 30, the position is 10 and the range at 30 is
        // next.
        int caretPosition = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        TextRange nextRange = null;
        for (TextRange range : ranges)
        {
            if (range.getStartOffset() > caretPosition)
            {
                nextRange = range;
                break;
            }
        }
        if (nextRange == null)
        {
            firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_RANGE_CHANGE_PENDING, null, null));
            // Places the caret at the end of the valid range and then ends edit mode.
            editor.setCaretPosition(totalValidRange.getEndOffset());
            firePropertyChange(new PropertyChangeEvent(this, PROPERTY_RANGE_CHANGE,
                null, null));
            setActive(false);
        }
        else
        {
            selectRange(nextRange);
        }
    }

    private void previousRange()
    {
    	// Uses the upper end of the selection and keeps the last range ending before it. With
    	// 30..34 selected, range 10..14 is chosen, and range 30..34 stops the scan because 34 >=
    	// 34.
    	int caretPosition = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        TextRange previousRange = null;
        for (TextRange range : ranges)
        {
            if (range.getEndOffset() >= caretPosition)
            {
                break;
            }
            previousRange = range;
        }
        if (previousRange == null)
        {
            firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_RANGE_CHANGE_PENDING, null, null));
            // Places the caret at the start of the valid range and then ends edit mode.
            editor.setCaretPosition(totalValidRange.getStartOffset());
            firePropertyChange(new PropertyChangeEvent(this, PROPERTY_RANGE_CHANGE,
                null, null));
            setActive(false);
        }
        else
        {
            selectRange(previousRange);
        }
    }

    /**
     * The layer is created on the first call. Later calls clear it and rebuild one highlight per
     * current range.
     */
    private void updateHighlights()
    {
        if (highlightLayer == null)
        {
            highlightLayer = editor.createHighlightLayer();
        }
        else
        {
            highlightLayer.removeAllHighlights();
        }
        for (TextRange range : ranges)
        {
            highlightLayer.addHighlight(highlightStyle, range.getStartOffset(), false,
                range.getEndOffset(), true);

        }
    }

    private void removeHighlights()
    {
        highlightLayer.removeAllHighlights();
        editor.destroyHighlightLayer(highlightLayer);
    }

    /**
     * After any document change, two neighbours that now touch or overlap are both dropped and
     * disposed, because start <= previous end. Ranges 10..14 and 14..18 are both removed. After
     * such a pair, the scan starts fresh with the next range.
     */
    private void documentChanged(DocumentEvent event)
    {
        SortedSet<TextRange> newRanges = new TreeSet<TextRange>();
        boolean invalidRange = false;
        TextRange lastRange = null;
        for (TextRange range : ranges)
        {
            if (lastRange == null)
            {
                lastRange = range;
            }
            else if (range.getStartOffset() <= lastRange.getEndOffset())
            {
                invalidRange = true;
                range.dispose();
                lastRange.dispose();
                lastRange = null;
            }
            else
            {
                newRanges.add(lastRange);
                lastRange = range;
            }
        }
        if (lastRange != null)
        {
            newRanges.add(lastRange);
        }
        ranges = newRanges;
        if (currentRange != null && ranges.contains(currentRange)) editedRange = currentRange;
        // STOP ends edit mode on any collision. REMOVE_RANGES keeps going while enough ranges
        // remain.
        if (invalidRange && invalidRangeAction == InvalidRangeAction.STOP)
        {
            setActive(false);
        }
        else if (ranges.size() < MIN_VALID_RANGE_SIZE)
        {
            setActive(false);
        }
        else
        {
            updateHighlights();
        }

    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The list is transient and so is null after deserialization, hence it is created here on
        // demand.
        if (propertyChangeListeners == null)
        {
            propertyChangeListeners = new ArrayList(2);
        }
        propertyChangeListeners.add(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (propertyChangeListeners != null)
        {
            propertyChangeListeners.remove(listener);
        }
    }

    /**
     * Works on a copy, so listeners modified from within a listener do no harm.
     */
    private void firePropertyChange(PropertyChangeEvent event)
    {
        List tempList = null;
        // The list is copied under the lock and listeners are called outside it. A listener may
        // therefore add or remove listeners without disturbing this loop.
        synchronized (this)
        {
            if (propertyChangeListeners == null) { return; }
            tempList = (List)propertyChangeListeners.clone();
        }
        for (Iterator i = tempList.iterator(); i.hasNext();)
        {
            PropertyChangeListener listener = (PropertyChangeListener)i.next();
            listener.propertyChange(event);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(totalValidRange);
        for (TextRange range : ranges)
        {
            sb.append("\n\t").append(range);
        }
        return sb.toString();
    }

    private class DocumentL implements DocumentListener
    {

        public void insertUpdate(DocumentEvent de)
        {
            documentChanged(de);
        }

        public void removeUpdate(DocumentEvent de)
        {
            documentChanged(de);
        }

        public void changedUpdate(DocumentEvent de)
        {
            documentChanged(de);
        }
    }

    private class CaretL implements CaretListener
    {

        public void caretUpdate(CaretEvent caretEvent)
        {
            // Moves within the current range are ignored, as are all moves while no range is
            // selected.
            if (currentRange == null || currentRange.contains(caretEvent.getDot())) { return; }
            for (TextRange range : ranges)
            {
                if (range.contains(caretEvent.getDot()))
                {
                    TextRange oldRange = currentRange;
                    currentRange = range;
                    // switch to the range the caret moved into
                    firePropertyChange(new PropertyChangeEvent(this,
                        PROPERTY_RANGE_CHANGE, oldRange, currentRange));
                    return; //got it
                }
            }
            // The caret left every range, so the edit ends and stop copies the edited text to all
            // ranges.
            setActive(false); //we left it
        }
    }

    private class KeyPressActionHookInvoker implements ActionPreInvoker
    {

        /**
         * Returns true to consume the editor action and false to let the editor handle it. Cancel,
         * and Enter unless it selects, end the edit through stop.
         */
        public boolean invokeAction(String actionName)
        {
            if (actionName.equals("insert-tab"))
            {
                nextRange();
            }
            else if (actionName.equals("reverse-tab"))
            {
                previousRange();
            }
            else if (actionName.equals("cancel") || (!consumeEnter && actionName.equals("insert-break")))
            {
                setActive(false);
            }
            else if (consumeEnter && (actionName.equals("insert-break")))
            {
                if (currentRange == null) { return false; }

                PropertyChangeEvent evt =
                    new PropertyChangeEvent(this, PROPERTY_SELECT, null, currentRange);
                firePropertyChange(evt);
                return true;
            }
            else { //pass it on
                return false;
            }
            return true;
        }
    }

    private JToolTip tip;
    private transient Popup tipWindow;
    
    /**
     * Shows a hint one tip-height below the top of the caret, kept inside the screen area minus
     * insets. With a 1920-wide area, a 300-wide tip and x 1800, x becomes 1620. If modelToView
     * fails, no tip is shown and no listeners are added.
     */
    void showTipWindow() {
	 	Point loc = editor.getLocationOnScreen();
	 	final int cp = editor.getCaretPosition();
	 	int x, y;
	 	try {
	 		x = editor.modelToView(cp).x;
	 		y = editor.modelToView(cp).y;
		}
		catch (BadLocationException badlocationexception) {
		    return;
		}
 
		GraphicsConfiguration gc = editor.getGraphicsConfiguration();
		Rectangle sBounds = gc.getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		sBounds.x += screenInsets.left;
		sBounds.y += screenInsets.top;
		sBounds.width -= screenInsets.left + screenInsets.right;
		sBounds.height -= screenInsets.top + screenInsets.bottom;

		// We want a popup to be placed below the widget.
		tip = editor.createToolTip();
		tip.setTipText("<html>Enter new name, press <b>Enter</b> to refactor</html>");
		Dimension preferredSize = tip.getPreferredSize();
		int tipx = x + loc.x;
		int tipy = y + loc.y + preferredSize.height;
		if (tipx < sBounds.x) {
			tipx = sBounds.x;
		} else if (tipx - sBounds.x + preferredSize.width > sBounds.width) {
			tipx = sBounds.x + Math.max(0, sBounds.width - preferredSize.width);
		}
		if (tipy < sBounds.y) {
			tipy = sBounds.y;
		} else if (tipy - sBounds.y + preferredSize.height > sBounds.height) {
			tipy = sBounds.y + Math.max(0, sBounds.height - preferredSize.height);
		}
		PopupFactory fac = PopupFactory.getSharedInstance();
		tipWindow = fac.getPopup(editor, tip, tipx, tipy);
		tipWindow.show();

		// These listeners exist only while the tip is shown, and hideTipWindow removes them.
		editor.addKeyListener(this);
		editor.addFocusListener(this);
	}
    void hideTipWindow() {
    	editor.removeKeyListener(this);
    	editor.removeFocusListener(this);
        // Later calls find tipWindow null, so the popup is hidden only once.
        if (tipWindow != null) {
            tipWindow.hide();
            tipWindow = null;
            tip = null;
        }
    }

	@Override
	public void keyTyped(KeyEvent e) {
		// if you type anything here, then assume you're going to enter something in the widget
		hideTipWindow();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void focusGained(FocusEvent e) {
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		// if you lose focus, then also assume you don't want to do this
		hideTipWindow();
		
	}
}
