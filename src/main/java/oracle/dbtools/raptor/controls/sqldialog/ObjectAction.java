/*
 * Ties one action definition (title, SQL or script, prompts, version limits, icon, controller) to
 * an IDE command and its menu items. initAction builds the IdeAction lazily the first time
 * getProperty, putProperty, getMenuItem or getAction needs it, and every later call reuses it. The
 * action stores this object under ACTION_KEY, next to the shared ObjectActionController and an
 * optional per-action controller. isValidForVersion checks version bounds and required features
 * against an open connection. toXML writes the definition back out as an item element.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.text.MessageFormat;
import java.util.UUID;

import javax.ide.util.MetaClass;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.metadata.AbstractObjectAction;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;

/**
 * a menu or leaf node action in ObjectTypeMenu that creates an ide action and menu and libtree leaf node
 */
public class ObjectAction extends AbstractObjectAction<ObjectActionPrompt> {
  /**
   * initAction and getMenuItem store this ObjectAction under this key on the IdeAction and on each
   * menu item.
   */
  public static final String ACTION_KEY = "ObjectAction.KEY";
  public static final String ACTION_TARGET_KEY = "ObjectAction.TARGET.KEY";
  public static final String ACTION_CONN_NAME = "ObjectAction.CONN_NAME";
  public static final String ACTION_EVENT = "ObjectAction.EVENT";
  public static final String ACTION_DBOBJECT="ObjectAction.DBOBJECT";
  public static final String ACTION_CLASS="ObjectAction.CLASS";
  public static final String ACTION_CONN_TYPE = "ObjectAction.ConnType";
  public static final String ACTION_WEIGHT = "ObjectAction.ConnType";
  public static final String ACTION_UNDECORATED_NAME = "ObjectAction.UndecoratedName";
  public static final String RENAME_ACTION_NAME = "Rename...";

  /**
   * Loaded once by getIcon from the icon reference and then cached.
   */
  private Icon _icon;
  /**
   * Null until initAction runs; after that it is never rebuilt.
   */
  private IdeAction _action;
  /**
   * Created by the no-argument getMenuItem on first call and returned again on later calls.
   */
  private JMenuItem _menuItem;
  /**
   * Optional extra controller class; initAction instantiates it and attaches it after the shared
   * controller.
   */
  private MetaClass<Controller> _controllerClass;

  /**
   * Class of the menu action that getActionInstance instantiates; null when no class name was
   * given.
   */
  protected MetaClass<AbstractMenuAction> m_metaClass = null;

  /**
   * Derived from the edit-properties context menu section through MenuConstants.decrement; the
   * constructor uses it as the default section.
   */
  public static final float SECTION_OBJECT_ACTIONS_CTXT_MENU = MenuConstants.decrement( MenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU );


  public ObjectAction() {
    super();
    // Defaults of weight 1 and the section above; the setters may change them before the action is
    // first built.
    this.setWeight(1f);
    this.setSection(SECTION_OBJECT_ACTIONS_CTXT_MENU);
  }

  private void initAction() {
    if (_action==null){
        // Without a command name, the id combines the connection type (Oracle when unset), type,
        // title and a random UUID. For type TABLE and title Drop it becomes
        // raptor.objectaction.Oracle.TABLE.Drop.<uuid>, so two such actions never share an id.
        if (getCommandName() == null || getCommandName().equals("")) {
            String guid = UUID.randomUUID().toString();
            setId( Ide.findOrCreateCmdID(MessageFormat.format("raptor.objectaction.{0}.{1}.{2}.{3}",(getConnType()!=null)?getConnType():"Oracle",getType(), getTitle(), guid)));
        } else {
            setId( Ide.findOrCreateCmdID(getCommandName()));
        }
      // The mnemonic lookup key uses only the type and title, without the connection type or UUID.
      Integer mnemonic = StringUtils.getMnemonicKeyCode("raptor.objectaction." + getType() + "." + getTitle());
      // The icon comes from getIcon and is null when there is no icon reference.
      _action=IdeAction.findOrCreate(getId(),null,getTitle(),null,mnemonic,getIcon(),null,true);
      // Add iconRef as smallIcon if this action has a command name
        if ((getCommandName() != null && !getCommandName().equals("")) &&
                getIconRef() != null) {
            // SMALL_ICON is set only when both a command name and an icon reference exist.
            _action.putValue(Action.SMALL_ICON, getIcon());
        }
      // Stores this definition on the action so controllers and menu code can get back to it.
      _action.putValue(ACTION_KEY, this);
      _action.putValue("menu-section-id",getSection());
      _action.setMenuWeight(getWeight());
      // The shared controller is always added first; any per-action controller comes after it.
      _action.addController(ObjectActionController.getInstance());
      if (_controllerClass != null){
        try {
            // If instantiation fails, the error is logged and the action is still built, just
            // without this controller.
            Controller controller = _controllerClass.newInstance();
            if (controller != null){
                _action.addController(controller);
            }
        }
         catch (Exception e) {
           Logger.severe(this.getClass(),"initAction",e);
        }
      }
    }
  }
  /**
   * Builds the action on first use, then reads the stored value.
   */
  public Object getProperty(String key){
    if (_action==null){
      initAction();
    }
    return _action.getValue(key);
  }
  public void putProperty(String key,Object value){
    if (_action==null){
      initAction();
    }
    _action.putValue(key, value);
  }

  /**
   * get a menu item for the action
   * @param menu context menu
   * @return
   */
  public JMenuItem getMenuItem(ContextMenu menu){
    // Unlike the no-argument version, this creates a new item from the given context menu on every
    // call, carrying weight and section as client properties.
    if (_action==null){
      initAction();
    }
    JMenuItem item = menu.createMenuItem(_action);
    item.putClientProperty(ACTION_KEY,this);
    item.putClientProperty("menu-weight",getWeight());
    item.putClientProperty("menu-section-id", getSection());
    item.setIcon(getIcon());
    return item;
  }
  public JMenuItem getMenuItem(){
    if (_action==null){
      initAction();
    }
    if (_menuItem==null){
      _menuItem = new JMenuItem(_action);
      _menuItem.putClientProperty(ACTION_KEY,this);
      _menuItem.putClientProperty("menu-section-id", getSection());
    }
    // if icon gets overwritten.
    _menuItem.setIcon(getIcon());
    return _menuItem;
  }

    /**
     * Check if object is valid for this version and features
     * @param node
     * @return
     */
    public boolean isValidForVersion(DBObject node) {
        return isValidForVersion(node, null);
    }

    /**
     * Returns true at once when there are no version bounds and no required features. Otherwise it
     * needs an open connection: a closed one gives false. With an open connection, features are
     * checked first and then the version range.
     */
    public boolean isValidForVersion(DBObject node, IdeAction action) {
        Version minversion = getMinVersion();
        Version maxversion = getMaxVersion();
        String[] requiredFeatures = getReqFeatures();
        if (minversion == null && maxversion == null && requiredFeatures == null) {
            return true;
        }
        Connections nuts = Connections.getInstance();
        if (!nuts.isConnectionOpen(node.getConnectionName())) {
            // Connection isn't open so we can't know about fancy version specific items
            DatabaseNavigatorResources.get("CONNECTION_FILTER_CONNECTED_MSG");
            return false;
        }
        ConnectionIdentifier connid = DefaultConnectionIdentifier.createIdentifier(node.getConnection(false));
        if (!QueryUtils.hasRequiredFeatures(connid, requiredFeatures)) {
            return false;
        }
        // Note the argument order: maximum version before minimum.
        if (!VersionTracker.checkVersion(connid, maxversion, minversion))
          return false;
        return true;
    }

    public IdeAction getAction() {
        // Safe to call repeatedly; initAction does nothing once the action exists.
        initAction();
        return _action;
    }

    public AbstractMenuAction getActionInstance() throws InstantiationException, IllegalAccessException,
                                                         ClassNotFoundException {
        // Each call creates a new instance from the meta class.
        return getMetaClass().newInstance();
    }


  public String getControllerClassName() {
    return _controllerClass.getClassName();
  }


  /** write object action as xml */
  public String toXML(){
    StringBuffer sb = new StringBuffer();
    toXML(sb);
    return sb.toString();
  }
  /**   * write object action as xml */
  public void toXML(StringBuffer sb){
    // reload, reloadparent, removeFromParent and toolbar are always written. sqldevonly is written
    // only when true, and the other attributes only when not null.
    sb.append("<item ");
    sb.append(" reload=\"" + getReload() + "\" ");
    sb.append(" reloadparent=\"" + getReloadParent() + "\"");
    sb.append(" removeFromParent=\"" + isRemoveFromParent() + "\"");
    if (isSqlDevOnly()){
      sb.append(" sqldevonly=\"" + isSqlDevOnly() + "\"");
    }
    if (getType() != null){
      sb.append(" type=\"" + getType() + "\"");
    }
    if (getMetaClass() != null){
      sb.append(" className=\"" + getMetaClass().getClassName() + "\"");
    }
    if (getClassArgs() != null) {
      sb.append(" classArgs=\"" + getClassArgs() + "\"");
    }
    if (_controllerClass != null){
      sb.append(" controllerClassName=\"" + _controllerClass.getClassName() + "\"");
    }
    if (getMaxVersion() != null){
      sb.append(" maxversion=\"" + getMaxVersion() + "\"");
    }
    if (getMinVersion() != null){
      sb.append(" minversion=\"" + getMinVersion() + "\"");
    }
    sb.append(" toolbar=\"" + isToolbar() + "\" ");
    sb.append(">");
    sb.append("<title>" + getTitle()  + "</title>");
    if (getPrompts()!= null){
      for (ObjectActionPrompt prompt:getPrompts()){
        prompt.toXML(sb);
      }
    }
    // Child elements follow in a fixed order: title, prompts, sql, script, help, then
    // confirmation.
    if (getSql() != null){
      sb.append("<sql><![CDATA[" + getSql() + "]]></sql>");
    }
    if (getScript() != null){
      sb.append("<script language=\"" + getScriptLanguage() + "\">" + "<![CDATA[" + getScript() + "]]>" + "</script>");
    }
    if (getHelp() != null){
      sb.append("<help>" + getHelp()  + "</help>");
    }


    // A confirmation is written only when it has a title, and it repeats the action's SQL inside
    // it.
    if (getConfirmTitle() != null){
      sb.append("<confirmation>");
      sb.append("  <title>" + getConfirmTitle() + "</title>");
      sb.append("  <prompt><![CDATA[" + getConfirm() + "]]></prompt>");
      sb.append("  <sql><![CDATA[" + getSql() + "]]></sql>");
      sb.append("</confirmation>");
    }
    sb.append("</item>");
  }

  public void setControllerClass(MetaClass<Controller> controllerClass) {
    _controllerClass = controllerClass;
  }
  private Icon getIcon(){
      // Once an icon is cached, later changes to the icon reference are not reloaded.
      if (getIconRef() != null && _icon==null){
          _icon = RaptorImage.getIcon(getIconRef().getResourcePath(), getIconRef().getClassLoader());
      }
    return _icon;
  }

  /**
   * Set class name from xml attribute value.
   * @param className ClassName of the action class, or empty for none
   * @param classLoader
   */
  public void setClassName(String className, ClassLoader classLoader) {
      // Without a class name the meta class is cleared, so getMetaClass returns null and toXML
      // writes no className.
      if (ModelUtil.hasLength(className)) {
          m_metaClass = new MetaClass<AbstractMenuAction>(classLoader, className);
      } else {
          m_metaClass = null;
      }
  }
    /**
     * Set class for ref implementation.
     * @param className Metaclass or null
     */
    public void setMetaClass(MetaClass<AbstractMenuAction> className) {
        m_metaClass = className;
    }

    public MetaClass<AbstractMenuAction> getMetaClass() {
        return m_metaClass;
    }
}
