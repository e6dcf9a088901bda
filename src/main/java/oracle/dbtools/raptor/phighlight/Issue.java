package oracle.dbtools.raptor.phighlight;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.ItemTemplate;
import oracle.javatools.ui.infotip.templates.SingleItemTemplate;
import oracle.jdeveloper.audit.analyzer.Severity;
import oracle.jdeveloper.audit.service.TransformAction;

/**
 * The Class Issue.
 */
public class Issue implements Comparable<Issue> {
	
	/**
	 * The Enum Type.
	 */
	enum Type {/** The error. */
ERROR(0), /** The warning. */
 WARNING(1), /** The advisory. */
 ADVISORY(2);
		
		/** The id. */
		int id;
		
		/**
		 * Instantiates a new type.
		 *
		 * @param id the id
		 */
		Type(int id) {
			this.id= id;
		}
		
		/**
		 * To int.
		 *
		 * @return the int
		 */
		public int toInt() {
			return id; 
		}
	};
	
	/**
	 * Checks if is error.
	 *
	 * @return true, if is error
	 */
	boolean isError() {
		return type == Type.ERROR;
	}


	/** The from. */
	public int from;
	
	/** The to. */
	public int to;
	
	/** The msg. */
	public String msg;
	
	/** The type. */
	Type type;
	
	/** The line. */
	public  int line;
	
	/** The offset. */
	public  int offset;
	
	/**
	 * Instantiates a new issue.
	 *
	 * @param from the from
	 * @param to the to
	 * @param msg the msg
	 * @param type the type
	 */
	Issue(int from, int to, String msg, Type type) {
		this.from= from;
		this.to= to;
		this.msg= msg;
		this.type= type;
	}
	
	

	/**
	 * Instantiates a new issue.
	 *
	 * @param line the line
	 * @param offset the offset
	 * @param msg the msg
	 * @param error the error
	 */
	public Issue(int line, int offset, String msg, boolean error) {
		this.line= line;
		this.offset= offset;
		this.msg= msg;
		// This form sets only line and offset; from and to stay 0 until setHighlights is called,
		// and the type is only ever ERROR or WARNING.
		this.type= error ? Type.ERROR : Type.WARNING;
	}
	
	// for issues with a canonical replacement.
	/** The replacement. */
	protected String replacement= null;
	
	/**
	 * Gets the replacement.
	 *
	 * @return the replacement
	 */
	String getReplacement() {
		return replacement;
	}
	
	/**
	 * Checks if is fixable.
	 *
	 * @return true, if is fixable
	 */
	boolean isFixable() {
		// Callers must check this before getActions, because getActions passes the replacement to
		// trim, which calls length() on it.
		return replacement != null;
	}
	
	/**
	 * Do fix.
	 *
	 * @param editor the editor
	 */
	void doFix(BasicEditorPane editor) {
		// Replaces the text between from and to with the replacement.
		editor.setSelectionStart(from);
		editor.setSelectionEnd(to);
		editor.replaceSelection(replacement);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	// not equal if positional information is not equal.
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof Issue) )
			return false;
		// Equality follows compareTo, so two issues of the same type over the same span are equal
		// even when their messages differ.
		return compareTo((Issue) o) == 0;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// idea here is not to support hashCode() at all. It would be
		// inconsistent with equals() since we don't compare the error messages.
		throw new RuntimeException("hashCode inconsistent with equals");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Issue s) {
		// Orders by type id first (ERROR 0, WARNING 1, ADVISORY 2), then by from, then by to; msg,
		// line, offset and replacement never take part.
		if (type != s.type)
			return type.toInt() - s.type.toInt();
		
		if (from != s.from)
			return from - s.from;
		
		return to - s.to;
	}

	/**
	 * Sets the highlights.
	 *
	 * @param from the from
	 * @param to the to
	 */
	void setHighlights(int from, int to) {
		this.from= from;
		this.to= to;
	}
	
	/**
	 * Checks if is in highlight.
	 *
	 * @param offset the offset
	 * @return true, if is in highlight
	 */
	boolean isInHighlight(int offset) {
		// Both ends are inclusive, so an offset equal to to still counts as inside.
		return from <= offset && offset <= to;
	}
	
	/**
	 * Gets the highlight style.
	 *
	 * @return the highlight style
	 */
	HighlightStyle getHighlightStyle() {
		switch (type) {
		case ERROR:
			return HighlightAddin.getDynamicErrorHighlightStyle();
			
		case WARNING: case ADVISORY:
			return HighlightAddin.getDisjointJoinGraphHighlightStyle();
		}
		// Reached only if a Type constant is added without a case above.
		throw new AssertionError("Unexpected case");
	}
	
	/**
	 * Gets the actions.
	 *
	 * @param editor the editor
	 * @return the actions
	 */
	List<TransformAction> getActions(final BasicEditorPane editor) {
		List<TransformAction> output= new LinkedList<TransformAction>();
		output.add(new TransformAction(trim(getReplacement()), null, null) {
			@Override
			public void actionPerformed(ActionEvent e) {
				doFix(editor);
			}

			@Override
			public Throwable apply() {
				return null;
			}
		});
		return output;
	}
	
	/**
	 * Trim.
	 *
	 * @param in the in
	 * @return the string
	 */
	private static String trim(String in) {
		// Strings shorter than 600 characters are returned unchanged. For example, 1000 characters
		// become the first 300, then " ... ", then the last 300, which is 605 characters in all.
		final int MAXLEN= 300;
		if (in.length() < 2 * MAXLEN)
			return in;
		
		return in.substring(0, MAXLEN) + " ... " + in.substring(in.length() - MAXLEN);
	}

	/**
	 * Gets the item template.
	 *
	 * @param hover the hover
	 * @param styles the styles
	 * @param editorPane the editor pane
	 * @param text the text
	 * @return the item template
	 */
	public ItemTemplate getItemTemplate(InfoTipHover hover, InfoTipStyles styles, BasicEditorPane editorPane,
			String text) {
		// The tip wraps to the visible width of the editor pane.
		int widthLimit =  (int) editorPane.getVisibleRect().getWidth();
		List<TransformAction> actions = isFixable() ? getActions(editorPane) : new LinkedList<TransformAction>();
		// The severity is fixed here, so the template is always built with INCOMPLETE whatever
		// this issue's type is.
		Severity jdevSeverity = Severity.INCOMPLETE;
    SingleItemTemplate.Severity s = null;
    if (jdevSeverity == Severity.ERROR) {
        s = SingleItemTemplate.Severity.ERROR;
    } else if (jdevSeverity == Severity.WARNING) {
        s = SingleItemTemplate.Severity.WARNING;
    } else if (jdevSeverity == Severity.INCOMPLETE) {
        s = SingleItemTemplate.Severity.INCOMPLETE;
    }
    
    return new SingleItemTemplate(s, text, null, actions, styles, widthLimit);
	}
}
