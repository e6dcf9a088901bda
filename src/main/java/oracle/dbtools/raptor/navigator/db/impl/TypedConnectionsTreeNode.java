/*
 * Declares no members, so it behaves exactly like ConnectionFolderOwnerTreeNode under its own type
 * name.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import oracle.dbtools.raptor.navigator.folders.ConnectionFolderOwnerTreeNode;

public class TypedConnectionsTreeNode extends ConnectionFolderOwnerTreeNode {

}
