/*
 * Maps database navigator URLs to IDE node classes and, once the IDE has instantiated a node,
 * attaches the matching object instance to it. Both recognize and create get an ObjectFactory
 * through getFactory, which returns one only while the URL's connection is reported open. Without
 * a factory, recognize falls back to PlSqlNode for Oracle source URLs (or null), and create
 * returns the node without an instance.
 */
package oracle.dbtools.raptor.navigator.net;

import java.net.URL;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Node;
import oracle.ide.model.Recognizer;

public class DBRecognizer extends Recognizer
{
  public Class<? extends Node> recognize(URL url)
  {
    Class nodeClass = null;
    if (DBURLFormatHelper.isDBURL(url))
    {
      String baseType = DBURLFormatHelper.getBaseType(url);
      String name = DBURLFormatHelper.getName(url);
      if ((baseType != null) && (name != null)) {
        // Any exception here, such as a missing descriptor for the base type, is swallowed, so
        // recognize returns null.
        try
        {
          ObjectFactory factory = getFactory(url);
          if (factory != null)
          {
            // The descriptor's implementation class is used only if it is a Node subclass; any
            // other class falls back to ObjectNode.
            Class implClass = factory.getObjectDescriptor(baseType).getImplementationClass();
            if (Node.class.isAssignableFrom(implClass))
            {
              nodeClass = implClass.asSubclass(Node.class);
            }
            if (nodeClass == null) {
              nodeClass = ObjectNode.class;
            }
          }
          else if (DBURLStreamHandlerFactory.isOracleSource(url))
          {
            nodeClass = PlSqlNode.class;
          }
        }
        catch (Exception e) {}
      }
    }
    return nodeClass;
  }

  public Node create(URL url, Class nodeClass)
    throws IllegalAccessException, InstantiationException
  {
    Node node = super.create(url, nodeClass);
    if ((node instanceof DatabaseNode))
    {
      DatabaseNode dbNode = (DatabaseNode)node;

      // A closed connection gives no factory, so the node keeps no instance; a non-DatabaseNode is
      // returned untouched.
      ObjectFactory factory = getFactory(url);
      if (factory == null) {
        return node;
      }
      String baseType = DBURLFormatHelper.getBaseType(url);
      dbNode.setNodeInstance(factory.createNodeInstance(baseType));
    }

    return node;
  }

  private ObjectFactory getFactory(URL url)
  {
    ObjectFactory factory = null;
    if (DBURLFormatHelper.isDBURL(url))
    {
      try
      {
        String connName = DBURLFormatHelper.getConnectionName(url);
        Connections conns = Connections.getInstance();
        // A factory is built only for a connection that is already open; a closed connection or
        // any exception leaves the result null.
        if (conns.isConnectionOpen(connName))
        {
          factory = ObjectFactory.getFactory(connName, conns.getConnection(connName));
        }
      }
      catch (Exception e)
      {
      }
    }
    return factory;
  }
}
