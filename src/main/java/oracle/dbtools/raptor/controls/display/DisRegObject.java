/*
 * Holds one display registration: the display class, an optional detail editor class, an optional
 * HTML generator class, and flags for allowing children and for being private. Values are set once
 * in a constructor and only read through getters.
 */
package oracle.dbtools.raptor.controls.display;

import oracle.dbtools.raptor.controls.display.html.IHtmlGenerator;

public class DisRegObject {
    Class<? extends IDisplay> _class;
    Class<? extends IDisplayDetail> _editor;
    Class<? extends IHtmlGenerator> _htmlGenerator;
    Boolean _allowChild;
    Boolean _private;

    /**
     * Constructors without a generator leave _htmlGenerator null, and those without isPrivate set
     * _private to false.
     */
    public DisRegObject( Class<? extends IDisplay> cls, Class<? extends IDisplayDetail> editor, Boolean allowChild ) {
        _class = cls;
        _editor = editor;
        _allowChild = allowChild;
        _private = false;
    }

    public DisRegObject( Class<? extends IDisplay> cls, Class<? extends IDisplayDetail> editor , Class<? extends IHtmlGenerator> generator, Boolean allowChild ) {
        _class = cls;
        _editor = editor;
        _htmlGenerator = generator;
        _allowChild = allowChild;
        _private = false;
    }
    public DisRegObject( Class<? extends IDisplay> cls, Class<? extends IDisplayDetail> editor, Boolean allowChild,Boolean isPrivate ) {
        _class = cls;
        _editor = editor;
        _allowChild = allowChild;
        _private = isPrivate;
    }

    public DisRegObject( Class<? extends IDisplay> cls, Class<? extends IDisplayDetail> editor , Class<? extends IHtmlGenerator> generator, Boolean allowChild,Boolean isPrivate ) {
        _class = cls;
        _editor = editor;
        _htmlGenerator = generator;
        _allowChild = allowChild;
        _private = isPrivate;
    }

    /**
     * Registers only a display class, with no editor or generator, children not allowed and not
     * private.
     */
    public DisRegObject( Class<? extends IDisplay> cls ) {
        _class = cls;
        _editor = null;
        _allowChild = false;
        _private = false;
    }

    public Class<? extends IDisplay> getClazz() {
        return _class;
    }

    public Class<? extends IDisplayDetail> getEditor() {
        return _editor;
    }

    public Class<? extends IHtmlGenerator> getHtmlGenerator() {
        return _htmlGenerator;
    }

    /**
     * The flags are boxed Boolean and returned as passed, so a null given to a constructor comes
     * back as null.
     */
    public Boolean childAllowed() {
        return _allowChild;
    }
    public Boolean isPrivate() {
        return _private;
    }
}
