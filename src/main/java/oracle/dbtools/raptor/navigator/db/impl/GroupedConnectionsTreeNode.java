/*
 * Adds nothing to its connection-folder owner base; only the type differs.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import oracle.dbtools.raptor.navigator.folders.ConnectionFolderOwnerTreeNode;

public class GroupedConnectionsTreeNode extends ConnectionFolderOwnerTreeNode {}
