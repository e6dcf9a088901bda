/*
 * Base dockable window that, on state 1, attaches a popup-trigger mouse listener across its GUI
 * and fills in a missing accessible name, then detaches the listener on state 3. The context menu
 * is built lazily from the superclass, or created new, and gains a listener built from the
 * window's toolbar. setContextMenu drops that listener so that the next getContextMenu call adds a
 * fresh one to the replacement menu.
 */
package oracle.dbtools.raptor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableWindow;
import oracle.ide.view.View;

/**
 * A base class for SQL Developer dockable windows.
 *
 */
public abstract class RDockableWindow extends DockableWindow {

    /**
     * Built on first use by getContextMenu and replaced by setContextMenu.
     */
    private ContextMenu m_contextMenu;

    /**
     * Non-null only while installed; clearing it lets the next state 1 install it again.
     */
    private UIUtils.MousePopupTriggerListener mListener;
    /**
     * Stays null until getContextMenu finds a toolbar; once set, it is not added again.
     */
    private UIUtils.ToolbarActionsContextMenuListener cmListener;

    @Override
    public void stateChange(int state) {
        super.stateChange(state);
        switch (state) {
        case 1:
            // add listeners after opening the ui
            if( null == mListener ) {
                mListener = this.getMousePopupTriggerListener();
                if(mListener!=null){
                	assert(getGUI() != null);
                	addMousePopupTriggerListenerRecursive(getGUI(), mListener);
                }
                // Any Throwable from naming is logged and ignored, so the state change still
                // completes.
                try {
                    Component tmpcmp = getGUI();
                    if(tmpcmp instanceof Accessible ){
                        AccessibleContext ac = ((Accessible)tmpcmp).getAccessibleContext();
                        if(ac!=null){
                            String name = ac.getAccessibleName();
                            // Fallback order is existing accessible name, then title name, then
                            // tab name; e.g. an empty accessible name and a null title leave the
                            // tab name in use.
                            if(null==name || name.isEmpty()){
                                name = this.getTitleName();
                            }
                            if(null==name || name.isEmpty()){
                                name = this.getTabName();
                            }
                            if(name!=null && !name.isEmpty()){
                                ac.setAccessibleName(name);
                            }
                        }
                    }
                } catch (Throwable ignore) {
                    Logger.ignore(this.getClass(), ignore);
                }
            }
            break;
        case 3:
            if(getGUI()!=null){
                removeMousePopupTriggerListenerRecursive(getGUI(), mListener);
                mListener = null; // clear listener so the next open adds it again
            }
            break;
        }
    }

    private void addMousePopupTriggerListenerRecursive(Component comp, UIUtils.MousePopupTriggerListener listener) {
        if( null == listener ) return;
        MouseListener[] l = comp.getMouseListeners();
        // Components without any mouse listener are skipped but their children are still visited.
        if(l.length > 0 ){
            // check we have not already got a MousePopupTriggerListener
            for (MouseListener mouseListener : l){
                if(mouseListener instanceof UIUtils.MousePopupTriggerListener){
                    // Returning here also skips this component's children, so they are left as
                    // they are.
                    return;
                }
            }
            comp.addMouseListener(listener);
        }
        if (comp instanceof Container) {
            Container cont = (Container) comp;
            Component[] comps = cont.getComponents();
            for (Component component : comps) {
                   addMousePopupTriggerListenerRecursive(component, listener);
            }
        }

    }

    private void removeMousePopupTriggerListenerRecursive(Component comp, UIUtils.MousePopupTriggerListener listener) {
        if( null == listener ) return;
        // Removal is attempted on every component, including ones that never received the
        // listener.
        comp.removeMouseListener(listener);
        if (comp instanceof Container) {
            Container cont = (Container) comp;
            Component[] comps = cont.getComponents();
            for (Component component : comps) {
                   removeMousePopupTriggerListenerRecursive(component, listener);
            }
        }
    }

    
    /**
     * Creates the listener that shows this window's context menu on a popup trigger.
     * @return MousePopupTriggerListener to use on a mouse event
     */
    protected UIUtils.MousePopupTriggerListener getMousePopupTriggerListener() {
        return new UIUtils.MousePopupTriggerListener() {
            @Override
            protected void doPopup(MouseEvent event) {
                // The menu comes from getContextMenu, so it is built and given its toolbar
                // listener on the first popup if needed.
                RDockableWindow.this.getContextMenu().show(RDockableWindow.this.getContext(event));
            }
        };
    }    

    @Override
    public ContextMenu getContextMenu() {
        // The mnemonic solver is added only when the menu is built here, so a non-null menu passed
        // to setContextMenu does not get it.
        if(null==m_contextMenu) {
            m_contextMenu = super.getContextMenu();
            if(null==m_contextMenu) {
                m_contextMenu = new ContextMenu();
            }
            UIUtils.addMnemonicSolver(m_contextMenu);
        }
        // Checked on every call, so a toolbar that appears after the menu was built still gets its
        // listener attached.
        if( null == cmListener ) {
            Toolbar toolbar = this.getToolbar();
            if( toolbar != null ) {
                cmListener = new UIUtils.ToolbarActionsContextMenuListener(toolbar);
                m_contextMenu.addContextMenuListener(cmListener);
            }
        }
        return m_contextMenu;
    }
    
    /**
     * set the new context menu for the dockable window
     * @param contextMenu
     */
    public final void setContextMenu(ContextMenu contextMenu) { 
        if( null != m_contextMenu ) {
            m_contextMenu.removeContextMenuListener(cmListener); // remove own listener if there is one
            cmListener = null; // will get recreated the next time getContextMenu is called
        }
        // A null argument makes the next getContextMenu rebuild the menu from the superclass.
        m_contextMenu = contextMenu;
    }

    /**
     * Each constructor only forwards to the matching DockableWindow constructor.
     */
    protected RDockableWindow() {
        super();
    }

    protected RDockableWindow(IdeMainWindow window, String id) {
        super(window, id);
    }

    protected RDockableWindow(String id) {
        super(id);
    }

    protected RDockableWindow(View view, String id) {
        super(view, id);
    }

    protected RDockableWindow(View view) {
        super(view);
    }

}
