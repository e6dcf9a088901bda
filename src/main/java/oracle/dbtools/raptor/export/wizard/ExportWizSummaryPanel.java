/*
 * Final export step: on entry it reads the list model and target format from the shared context
 * and shows a tree summarising them. When left in the forward direction it copies the model's
 * object list and formats into ExportParms and runs the export through ExportLauncherSD. The
 * service type is STANDARD unless the list holds exactly one object that is not extracting
 * metadata and has a table, in which case JTABLE is used.
 */
package oracle.dbtools.raptor.export.wizard;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.ddl.TargetFormatHelper;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.service.ExportLauncherSD;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ExportWizSummaryPanel extends ExtractWizSummaryPanel {
	private static final long serialVersionUID = 1;
	private ExportAPI _expApi;
	ExtractListModel _listModel;
	TargetFormat _targetFormat;

	@Override
	public void onEntry(TraversableContext ctx) {
		// Read again on each entry so the summary reflects changes made in earlier steps;
		// getSummaryTreeModel and onExit both depend on these fields being set here first.
		_listModel = (ExtractListModel) ctx.get("EXTRACT_LIST_MODEL");
		_targetFormat   = (TargetFormat)ctx.get(ExportWizMain.KEY_TARGETFORMAT);
		summary.removeAll();
		summary.setModel(getSummaryTreeModel(ExportWizArb.getString("EXPORT_SUMMARY")));
	} 

	@Override
	public void onExit(TraversableContext ctx) throws TraversalException {
		// 1 is the forward direction
		if ( ctx.getDirection() == 1 ) {
		    // Only a forward exit starts the export; moving back from this step does nothing.
		    ExportParms exportParms = new ExportParms();
		    exportParms.setListModel(_listModel);
            exportParms.setSourceExtractObjectList( _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS) );
            exportParms.setTargetFormat(_targetFormat);
            exportParms.setDDLFormat(_listModel.getDDLFormat());
            exportParms.setDataFormat(_listModel.getDataFormat());
            exportParms.setServiceType(ExportServiceType.STANDARD);
            //Check to see if this is an export for a specific table or view to the grid.
            boolean isSingleExtractObject = exportParms.getSourceExtractObjectList().size() == 1;
            // Example: one table exported for data only gives JTABLE; two objects, or one object
            // with metadata extraction, keep STANDARD.
            if ( isSingleExtractObject ) {
                ExtractObject extractObject = _listModel.getFirstExtractObject();
                if ( !extractObject.isExtractMetaData() && extractObject.getTable() != null ) {
                    exportParms.setServiceType(ExportServiceType.JTABLE);
                }
            }
            ExportLauncherSD exportLauncher = new ExportLauncherSD();
            exportLauncher.run(exportParms);
		}
	}
	
	/**
	 * Connection, target-format and data nodes are always added; DDL format and metadata nodes
	 * appear only when DDL is enabled, and the data-format node only when data is enabled.
	 */
	public DefaultTreeModel getSummaryTreeModel(String rootName) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootName);
		ExtractListModelHelper elmHelper = new ExtractListModelHelper(_listModel);
        root.add(elmHelper.getConnectionsNode());
		root.add(TargetFormatHelper.getSummaryNode(_targetFormat));
		if (_listModel.isDDLEnabled()) {
            root.add(elmHelper.getDDLFormatNode());
            root.add(elmHelper.getMetaNode());
		}
		if( _listModel.isDataEnabled() ) {
			root.add(elmHelper.getDataFormatNode());
            
		}
		root.add(elmHelper.getDataNode());
		return new DefaultTreeModel(root);
	}
}
