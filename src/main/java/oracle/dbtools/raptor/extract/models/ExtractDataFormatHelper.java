/*
 * Builds the "data options" branch of an extract summary tree from a list model and its data
 * format. A global where node comes first when the where text is not the empty string. If a
 * formatter is present, a format line follows, then one line per option the formatter reports it
 * supports, in a fixed order. Boolean options use the shared check/cross label item from
 * `ExtractListModelHelper`, and the other options are plain "name: value" text.
 */
package oracle.dbtools.raptor.extract.models;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.format.IResultFormatter;

public class ExtractDataFormatHelper {
	/*
	 * data format summary node
	 */
	public static DefaultMutableTreeNode getSummaryNode(ExtractListModel listModel, ExtractDataFormat model) {

		DefaultMutableTreeNode fNode = null;
		IResultFormatter formatter = model.getFormatter();

		fNode = new DefaultMutableTreeNode(ExtractResources.getString("DATA_OPTIONS"));

		String globalWhere = listModel.getGlobalWhere();
		// Only an exact empty string skips the where node; any other value, including null,
		// produces one.
		if (!"".equals(globalWhere)) {
			ExtractListModelHelper helper = new ExtractListModelHelper(listModel);
			DefaultMutableTreeNode wNode = helper.getSummaryGlobalWhere();
			fNode.add(wNode);
		}

		// With no formatter the node holds at most the where child, with no format details at all.
		if (null != formatter) {
			fNode.add(new DefaultMutableTreeNode(ExtractResources.getString("FORMAT") + ": " + formatter.getType()));

			if (formatter.isHeaderOptionSupported()) {
				String name = ExtractResources.getString("HEADER");
				DefaultMutableTreeNode item = ExtractListModelHelper.getSummaryBooleanItem(name, model.getHeader());
				fNode.add(item);
			}

			if (formatter.isDelimiterSupported()) {
				String msg = ExtractResources.getString("DELIMITER") + ": " + model.getDelimiter();
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(msg);
				fNode.add(item);
			}

			// Enclosures produce two sibling lines, left then right, both shown together under one
			// capability flag.
			if (formatter.isEnclosuresSupported()) {
				String msg;

				msg = ExtractResources.getString("ENCLOSURE_LEFT") + ": " + model.getEnclosureLeft();
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(msg);
				fNode.add(item);

				msg = ExtractResources.getString("ENCLOSURE_RIGHT") + ": " + model.getEnclosureRight();
				item = new DefaultMutableTreeNode(msg);
				fNode.add(item);
			}

			if (formatter.isLineTerminatorSupported()) {
				String msg = ExtractResources.getString("RECORD_TERMINATOR") + ": " + model.getRecordTerminator();
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(msg);
				fNode.add(item);
			}

			if (formatter.isSeparateDataFileSupported()) {
				String name = ExtractResources.getString("SEPARATE_DATA_FILE");
				DefaultMutableTreeNode item = ExtractListModelHelper.getSummaryBooleanItem(name, model.isSeparateDataFile());
				fNode.add(item);
			}

			if (formatter.isDataNameSupported()) {
				String msg = ExtractResources.getString("WORKSHEET_NAME") + ": " + model.getDataName();
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(msg);
				fNode.add(item);
			}

			// Query support adds two children: the query name, then a flag for whether the query
			// is saved.
			if (formatter.isQuerySupported()) {
				String msg = ExtractResources.getString("QUERY_NAME") + ": " + model.getQueryName();
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(msg);
				fNode.add(item);

				String name = ExtractResources.getString("SAVE_QUERY");
				item = ExtractListModelHelper.getSummaryBooleanItem(name, model.isQuerySaved());
				fNode.add(item);
			}
		}

		return fNode;
	}
}
