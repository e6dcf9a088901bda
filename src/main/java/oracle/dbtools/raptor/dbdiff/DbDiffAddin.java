/*
 * Registers the diff editor with the IDE. initialize records document info for DbDiffEditorNode,
 * maps the diff file extension to that class, and registers this addin for it. The editor weight
 * decides whether this editor applies to an element, and the menu specification is built lazily on
 * first request and then reused.
 */
package oracle.dbtools.raptor.dbdiff;

import javax.swing.ImageIcon;

import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditor;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditorNode;
import oracle.dbtools.raptor.dbdiff.ui.DBDiffWizArb;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.DocumentInfo;
import oracle.ide.model.Element;
import oracle.ide.model.Recognizer;
import oracle.ide.util.MenuSpec;

public class DbDiffAddin extends EditorAddin {

	private MenuSpec _menuSpec;

	@Override
	public Class<?> getEditorClass() {
		return DbDiffEditor.class;
	}

	@Override
	public MenuSpec getMenuSpecification() {
		if (_menuSpec == null) {
			_menuSpec = new MenuSpec(Messages.getString("DbDiffAddin.1"), 
					new ImageIcon()); 
		}
		return _menuSpec;

	}

	@Override
	public float getEditorWeight(Element element) {
		// A weight of 0.5 is returned for diff nodes and NaN for any other element, so this editor
		// is offered only for diff nodes.
		if (element instanceof DbDiffEditorNode) {
			return 0.5F;
		}
		return Float.NaN;
	}

	@Override
	public void initialize() {

		// register the document type of diff editor nodes
		Recognizer.registerDocumentInfo(DbDiffEditorNode.class, new DocumentInfo(DBDiffWizArb.getString("DIFF_EDITOR_NODE_LABEL"))); //$NON-NLS-1$
		// map the diff file extension to the node class
		Recognizer.mapExtensionToClass(DBDiffWizArb.getString("DIFF_FILE_TYPE"), DbDiffEditorNode.class); 
		Class<?>[] supportedClasses = { DbDiffEditorNode.class };
		EditorManager.getEditorManager().register(this, supportedClasses);
	}
}
