package oracle.dbtools.raptor.navigator;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

/**
 * A node that shows another node in a viewer: the base node is the navigator node it stands for,
 * the DBObject the database object behind it.
 */
public interface IViewerNode
{
  Node getBaseNode();

  DBObject getDBObject();
}
