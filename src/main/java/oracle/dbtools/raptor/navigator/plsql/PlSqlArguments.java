/*
 * Builds the navigator's child entries for a PL/SQL object node. A procedure or function asked for
 * its ARG children queries all_arguments joined to all_objects for the node's NAME and SCHEMA
 * properties, and each row becomes an ArgChildInstance. Any other object type asked for MEMBER
 * children converts the members parsed by the PlSqlNode instead. Both paths fill the same property
 * keys (NAME, CODE_OFFSET, MEMBER_TYPE, TOOLTIP). The static sort accessors read and persist a
 * comparator held in the shared SerializedData singleton.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.FilterChildProvider;
import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;

public class PlSqlArguments implements FilterChildProvider
{
  private static final String MEMBER_TYPE = "MEMBER";
  private static final String ARG_TYPE = "ARG";

  private final Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * Builds a fresh list on each call. It returns an empty list when the descriptor has no child
   * type of this name, and also when a procedure or function is asked for anything other than ARG.
   */
  public List<DBChildInstance> listChildren(DatabaseNode node, String childName)
    throws AbortException, SQLException {
    List children = new ArrayList();

    DBObjectInstance nodeInstance = node.getNodeInstance();
    DatabaseObject descriptor = (DatabaseObject)nodeInstance.getDescriptor();
    ChildType childType = descriptor.getChildType(childName);

    if (childType == null) {
      return children;
    }
    String type = descriptor.getType();

    ObjectFactory objectFactory = nodeInstance.getObjectFactory();
    // Only procedures and functions take the dictionary query path, and the query's package_name
    // IS NULL condition limits it to objects outside packages.
    if (("PROCEDURE".equals(type)) || ("FUNCTION".equals(type))) {
      if ("ARG".equals(childName)) {
        Connection connection = objectFactory.getConnection();

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // Rows are ordered by argument position, so the children appear in declaration order. Bind
        // 1 is the object name and bind 2 is the owner.
        String sql = "SELECT data_type, argument_name name \nFROM all_arguments a, all_objects o \nWHERE a.object_id=o.object_id \nAND o.object_name=? and o.owner=? and a.package_name is NULL \norder by position";
        try {
          statement = connection.prepareStatement(sql);

          Object name = node.getProperty("NAME");
          Object schema = node.getProperty("SCHEMA");

          statement.setObject(1, name);
          statement.setObject(2, schema);

          resultSet = statement.executeQuery();
          while( resultSet.next() ) {
            ArgChildInstance instance = new ArgChildInstance(objectFactory);
            instance.setDescriptor(childType);

            // a row without an argument name is the function's return value
            String argName = resultSet.getString("name");
            if ((argName == null) || (argName.length() == 0)) {
              argName = "RETURN";
            }
            instance.setProperty("NAME", argName);
            // An offset of -1 marks an argument with no source position, unlike members, which
            // carry their parsed offset.
            instance.setProperty("CODE_OFFSET", Integer.valueOf(-1));

            String dataType = resultSet.getString("data_type");
            // A row with no data type is dropped even though its NAME was already set, because
            // this instance is never added to the list.
            if (dataType == null) {
              continue;
            }
            // Only exact DATE, TIME or TIMESTAMP become DATE. Other types are matched by
            // substring: VARCHAR2 becomes STRING and NUMBER stays NUMBER. TIMESTAMP WITH TIME ZONE
            // is not an exact match and has no CHAR, so it stays unchanged.
            if( "DATE".equalsIgnoreCase(dataType) || "TIME".equalsIgnoreCase(dataType) || "TIMESTAMP".equalsIgnoreCase(dataType) ) {
              instance.setProperty("MEMBER_TYPE", "DATE");
            } else {
              String memberType = dataType;
              if( dataType.toUpperCase().contains("CHAR") ) {
                memberType = "STRING";
              }
              else if( dataType.toUpperCase().contains("EXCEPTION")) {
                memberType = "EXCEPTION";
              }
              instance.setProperty("MEMBER_TYPE", memberType);
            }

            // The tooltip is the name plus the raw data type, for example P_ID NUMBER, or RETURN
            // NUMBER for a function result.
            instance.setProperty("TOOLTIP", "" + argName + " " + dataType);
            children.add(instance);
          }
        } catch( SQLException ex ) {
          logger.severe(sql);
          logger.severe(ex.getMessage());
        }
        finally {
          // Close failures are ignored, so both resources still get a close attempt and the node's
          // text buffer is still released afterwards.
          if (resultSet != null)
            try
            {
              resultSet.close();
            }
            catch (SQLException e) {
            }
          if (statement != null)
            try {
              statement.close();
            }
            catch (SQLException e) {
            }
          ((PlSqlNode)node).releaseTextBuffer();
        }
      }
    } else if ("MEMBER".equals(childName)) {
      PlSqlNode plSqlNode = (PlSqlNode)node;
      List members = plSqlNode.parseMembers();
      for (Iterator iterator = members.iterator(); iterator.hasNext(); ) {
        Member member = (Member)iterator.next();

        ArgChildInstance instance = new ArgChildInstance(objectFactory);
        instance.setDescriptor(childType);
        instance.setProperty("NAME", member.name);
        instance.setProperty("CODE_OFFSET", Integer.valueOf(member.codeOffset));
        instance.setProperty("MEMBER_TYPE", member.type);
        instance.setProperty("TOOLTIP", member.getTooltip());
        // This replaces the ARG value the constructor put in TYPE with the requested child name.
        instance.setProperty("TYPE", childName);
        instance.setProperty("MEMBER_PRIVATE_VISIBILITY_KEY", member.isPrivate);
        // OVERLOAD is recorded only for members that are not data members.
        if(!member.isData()) {
          instance.setProperty("OVERLOAD", member.overload);
        }

        instance.setProperty("ConnectionType", objectFactory.getConnectionType());

        children.add(instance);
      }
    }

    return children;
  }

  /**
   * getSort and setSort share the comparator stored in the SerializedData singleton. setSort also
   * writes that data out, so the chosen sort persists.
   */
  public static Comparator getSort()
  {
    return SerializedData.getInstance().sort;
  }

  public static void setSort(Comparator sort) {
    SerializedData.getInstance().sort = sort;
    SerializedData.write();
  }

  /**
   * One child entry type serves both arguments and members, and it starts with TYPE set to ARG.
   */
  private static class ArgChildInstance extends AbstractChildInstance
  {
    private ArgChildInstance(ObjectFactory factory)
    {
      super(factory);
      setProperty("TYPE", "ARG");
    }

    /**
     * Delegates to the superclass. This lets the enclosing class, which is in a different package
     * from AbstractChildInstance, call this protected method through the nested class.
     */
    protected void setDescriptor(DatabaseItem item) {
      super.setDescriptor(item);
    }
  }
}
