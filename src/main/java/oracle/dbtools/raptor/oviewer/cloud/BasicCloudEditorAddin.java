/*
 * Registers one editor tab for one cloud object type. The tab applies only to viewer nodes whose
 * valid DBObject element is a CloudObject of that type; for those its weight is the configured
 * custom weight, and for anything else it is NaN. When no editor class is given, it falls back to
 * JSONBasedEditor.
 */
package oracle.dbtools.raptor.oviewer.cloud;

import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class BasicCloudEditorAddin extends EditorAddin {

    static public float INIT_WEIGHT = .5f;
    static public float DELTA_WEIGHT = .001f;
    
    private String _tabName;
    private String _type;
    private Float _customWeight;
    private String _uri;
    private ViewerStyle _style;
    
    private Class<?> _class;
    
    public BasicCloudEditorAddin(String tabName, String type, Class<?> c, Float customWeight, String uri, ViewerStyle style) {
        super();
        _uri = uri;
        _tabName = tabName;
        _type = type;
        _class = c;
        _customWeight = customWeight;
        _style = style;
    }


    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    /**
     * Returns NaN for elements that are not ViewerNodes, for a missing or invalid DBObject, for a
     * non-cloud element, and for a different object type. With _type BUCKET and an object of type
     * BUCKET, it returns _customWeight.
     */
    public float getEditorWeight(Element element) {
          
          Element ele = null;

          if (element instanceof ViewerNode) {
            DBObject dbObj = ((ViewerNode)element).getDBObject();
            if ((dbObj == null) || (!dbObj.isValid()))
              return Float.NaN;
            ele = ((ViewerNode)element).getDBObject().getElement();
            if (ele instanceof CloudObject) {
              if (_type.equals(((CloudObject)ele).getObjectType()))
                return _customWeight;
              return Float.NaN;
            }

          }
        return Float.NaN;
    }
    
  @Override
  public Class<?> getEditorClass() {
      return _class==null ?  JSONBasedEditor.class : _class;
  }
  
  public MenuSpec getMenuSpecification() {
      // The tab name serves as the menu label, with no icon and no further data.
      return new MenuSpec(_tabName, null, null);
  }

  public String getTabName() {
    return _tabName;
  }

  public ViewerStyle getStyle() {
    return _style;
  }

  public String getUriString(){
      return _uri;
  }


}
