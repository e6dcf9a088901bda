/*
 * Describes one editor tab for ONSD objects of a single type name: tab label, type, editor and
 * display classes, weight, URI and viewer style. initialize registers it dynamically with the
 * EditorManager. getEditorWeight offers the custom weight only for viewer nodes whose valid DB
 * object wraps an OnsdObject of the matching type, and NaN otherwise. BasicOnsdEditor reads the
 * display class and URI from it when building its UI; a null editor or display class falls back to
 * BasicOnsdEditor or DisplayOnsdIterator.
 */
package oracle.dbtools.raptor.onsd.oviewer;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.onsd.navigator.ViewerStyle;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class BasicOnsdEditorAddin extends EditorAddin {

    public static final float INIT_WEIGHT = 0.5F;
    public static final float DELTA_WEIGHT = 0.001F;

    private String _tabName;
    private String _type;

    private Class<? extends Editor> _editorClass;
    private Class<? extends DisplayOnsdIterator> _displayClass;

    /**
     * Boxed weight, unboxed when returned for a matching object.
     */
    private Float _customWeight;
    private String _uri;
    private ViewerStyle _style;

    public BasicOnsdEditorAddin(String tabName, String type,
                                Class<? extends Editor> editorClass,
                                Class<? extends DisplayOnsdIterator> displayClass,
                                Float customWeight, String uri,
                                ViewerStyle style) {
        super();
        _uri = uri;
        _tabName = tabName;
        _type = type;
        _editorClass = editorClass;
        _displayClass = displayClass;
        _customWeight = customWeight;
        _style = style;
    }

    @Override
    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    @Override
    public float getEditorWeight(Element elem) {

        // Only ONSD objects of this addin's type get the custom weight
        if (elem instanceof ViewerNode) {
            DBObject dbObject = ((ViewerNode)elem).getDBObject();
            if (dbObject != null && dbObject.isValid()) {
                Element element = dbObject.getElement();
                if (element instanceof OnsdObject) {
                    // Type names are compared as exact strings, with _type as the receiver, so
                    // _type must be non-null once a matching ONSD object reaches this check.
                    if (_type.equals(((OnsdObject)element).getTypeName())) {
                        return _customWeight;
                    }
                }
            }

        }

        // NaN is returned for every element that is not a matching ONSD object, including viewer
        // nodes whose DB object is null or invalid.
        return Float.NaN;
    }

    @Override
    public Class<? extends Editor> getEditorClass() {
        return _editorClass == null ? BasicOnsdEditor.class : _editorClass;
    }

    public Class<? extends DisplayOnsdIterator> getDisplayClass() {
        return _displayClass == null ? DisplayOnsdIterator.class :
               _displayClass;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec(_tabName, null, null);
    }

    public String getTabName() {
        return _tabName;
    }

    public ViewerStyle getStyle() {
        return _style;
    }

    public String getUriString() {
        return _uri;
    }
}
