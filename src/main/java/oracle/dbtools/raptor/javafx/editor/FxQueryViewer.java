/*
 * Embeds a JavaFX scene, built from registered FXML descriptors, inside a Swing viewer editor for
 * a database object. Setting the context takes the connection name from the ViewerNode and pins
 * that node. Building the UI creates a JFXPanel and schedules scene creation on the JavaFX thread,
 * then blocks until that thread reports completion. If no panel can be made, the editor closes
 * itself on the Swing thread. Closing clears the descriptors' connections on the JavaFX thread.
 */
package oracle.dbtools.raptor.javafx.editor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.raptor.javafx.fxml.FxmlInfo;
import oracle.dbtools.raptor.javafx.fxml.FxmlInfoBuilder;
import oracle.dbtools.raptor.javafx.query.FxQueryController;
import oracle.dbtools.raptor.javafx.ui.JFXPanelFactory;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.UpdateMessage;

public abstract class FxQueryViewer extends AsynchronousViewerEditor {

	private String fqConnectionName;
	private JFXPanel fxPanel;
    private JPanel gui;    
	/**
	 * Written on the JavaFX thread and polled from the thread building the UI; volatile makes the
	 * write visible to the polling loop.
	 */
	private volatile boolean initFxComplete;

	protected Scene createSceneImpl() {
		// Exactly one FXML descriptor must be registered before the UI is built, and it receives
		// the connection name before its UI is loaded.
		assert fxmlInfoList.size() == 1;
		FxmlInfo fxmlInfo = fxmlInfoList.get(0);
		fxmlInfo.setConnection(getFqConnectionName());
		
		return SceneFactory.createScene(fxmlInfo.getFxmlUI());
	}	
	
	public String getFqConnectionName() {
		return fqConnectionName;
	}

	protected void setFqConnectionName(String fqConnectionName) {
		this.fqConnectionName = fqConnectionName;
	}

	
	@Override
	public synchronized void doSetContext(Context ctx) {
		// A null context is ignored. A non-ViewerNode is logged, and the context is still passed
		// to the superclass.
		if(ctx != null) {
			try {
				if (ctx.getNode() instanceof ViewerNode) {
					ViewerNode vn=(ViewerNode) ctx.getNode();
					fqConnectionName=vn.getDBObject().getConnectionName();	
					vn.setPinned(true);
				} else {
					throw new IllegalArgumentException ("Context Node must be a ViewerNode");
				}
			} catch (Exception e) {
				Logger.severe(getClass(), e);
			}
			super.setContext(ctx);
		}
	}
    
	@Override
    protected JComponent createViewerUI()  {
        // The panel is built once; later calls return the same panel.
        if (null==gui) {
        	try {
        		gui = new JPanel(new BorderLayout());
        		fxPanel = JFXPanelFactory.createJFXPanel();
        		if (fxPanel != null) {
        			gui.add(fxPanel, BorderLayout.CENTER);
        			Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            initFX(fxPanel);
                        }
                    });
        			// wait until the scene has been set on the JavaFX thread
        			while (!initFxComplete) {
        				Thread.sleep(200);
        			}
        		} else {
                    // The empty panel is still returned; closing happens later on the Swing
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            EditorManager em = EditorManager.getEditorManager();
                            em.closeEditors(Collections.singletonList(FxQueryViewer.this));        
                        }
                    });
                }
            } catch (Exception e) {
                Logger.severe(getClass(), e);
            }
        }
        return gui;
	}
    
    @Override
    public void openImpl(boolean first) {
        super.openImpl(first);
        for (int i = 1; i < 1; i++) {
        }
    }
    
    @Override
	public void update(Object subject, UpdateMessage event) {
        for (int i = 1; i < 1; i++) {
        }
    }

    @Override
    public void closeImpl(boolean updateState) {        
        if (fxPanel != null) {
            // Runs on the JavaFX queue, after any scene creation already queued, before the
            // descriptors are cleared.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                	for (FxmlInfo fxmlInfo:fxmlInfoList) {
                		fxmlInfo.setConnection(null);
                	}
                	fxmlInfoList.clear();
                }
            });
		}
        super.closeImpl(updateState);
    }
    
	@Override
	protected void updateContent(boolean update) {}

    @Override
    protected void cleanUp()  {
    }

	@Override
	public Object getPrintable() {
		return null;
	}

	private final List<FxmlInfo> fxmlInfoList = new ArrayList<FxmlInfo>();
	private FxQueryViewer parentFxQueryViewer;
	
	/**
	 * Builds a descriptor from the resource's FXML path and class loader.
	 */
	protected void add(MetaResource metaResource) {
		add(FxmlInfoBuilder.create()
				.fxmlFile(metaResource.getResourcePath())
				.classLoader(metaResource.getClassLoader())
				.build());
	}

	protected void add(FxmlInfo fxmlInfo) {
		// Duplicates are skipped. The controller is linked to this viewer and to the parent known
		// at this moment, so setParentFxQueryViewer must be called before add for the controller
		// to see the parent.
		if (!fxmlInfoList.contains(fxmlInfo)) {
			fxmlInfoList.add(fxmlInfo);
			FxQueryController fxQueryController = fxmlInfo.getController(); 
			if (fxQueryController != null) {
				fxQueryController.setFxQueryViewer(this);
				fxQueryController.setParentFxQueryViewer(parentFxQueryViewer);
			}
		}
	}
	
	public void setParentFxQueryViewer(FxQueryViewer parentFxQueryViewer) {
		this.parentFxQueryViewer = parentFxQueryViewer;
	}

    private void initFX(JFXPanel fxPanel) {
        // This method is invoked on the JavaFX thread
        Scene scene;
        try {
        	scene = createScene();
        	fxPanel.setScene(scene);
        	initFxComplete = true;
		} catch (Throwable e) {
			Logger.severe(getClass(), e);
			// the Swing side waits for this whether or not the scene was made
			initFxComplete = true;
		}
    }
    
    private Scene createScene() {
    	return createSceneImpl();
    }
}
