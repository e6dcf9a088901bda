/*
 * Creates a default body for a PL/SQL package or type spec and opens it in an editor. launch
 * derives the body URL from the spec URL, generates skeleton body text from the spec, and writes
 * it into the text node found or created for that URL. It then opens the editor later on the Swing
 * event thread and marks the spec node as having a body. A listener on the body node reports the
 * body as a child of the spec when it is first saved. isEnabled offers the action only for PL/SQL
 * nodes without a body, the converse of EditBodyAction.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.net.URL;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.TextNode;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.SourceObject;
import oracle.javatools.db.ora.ddlgen.OracleSourceDDLGenerator;

/**
 * Action to create PLSQL body and open it in the IDE.
 */
public class CreateBodyAction extends AbstractMenuAction
{
  public CreateBodyAction()
  {
  }

  @Override
  public void launch()
  {
    DBObject dbObject = getDBObject();
    SchemaObject sso = dbObject.getSchemaObject();
    String name = dbObject.getObjectName();
    final Node specNode = dbObject.getNode();
    // The URL is null unless the spec is a package or a type; in that case nothing happens.
    URL bodyURL = determineBodyURL(name, specNode.getURL());
    if (bodyURL != null)
    {
      // The object name is double-quoted before it is handed to the generator.
      String bodyCode = OracleSourceDDLGenerator.defaultBodyForSpec(((SourceObject)sso), Service.addDoubleQuote(name));
      if (bodyCode != null)
      {
        Node nBody;
        try
        {
          nBody = NodeFactory.findOrCreate(bodyURL);

          if (nBody instanceof TextNode)
          {
            final Node nTemp = nBody;
            
            // The listener removes itself on the first save or close, so it acts at most once;
            // announcing the child only on save means the navigator shows the body under the spec
            // only after it exists.
            nBody.addNodeListener (new NodeListener ()
            {
              @Override
              public void nodeSaved(NodeEvent nodeEvent)
              {
                nTemp.removeNodeListener(this);
                UpdateMessage.fireChildAdded(specNode, (Element) nTemp);
              }
  
              public void nodeClosed(NodeEvent nodeEvent)
              {
                nTemp.removeNodeListener(this);
              }
            });
            
            TextBuffer textBuffer = null;
            try
            {
              textBuffer = ((TextNode)nBody).acquireTextBuffer();
              textBuffer.beginEdit();
              // Clearing from offset 0 before appending replaces any content of a node that
              // already existed instead of adding to it.
              textBuffer.removeToEnd(0);
              textBuffer.append(bodyCode.toCharArray());
            }
            finally
            {
              // endEdit and releaseTextBuffer run even when the append throws, pairing with the
              // acquire and beginEdit above.
              if (textBuffer != null)
              {
                textBuffer.endEdit();
                ((TextNode) nBody).releaseTextBuffer();
              }
            }
            
           
          }
          
          // A node that is not a text node is still opened, but gets no generated text and no save
          // listener.
          if (nBody != null)
          {
            final Node nOpen = nBody;
            SwingUtilities.invokeLater(new Runnable()
            {
              @Override
              public void run()
              {
                EditorUtil.openDefaultEditorInFrame(nOpen);
                ((PlSqlNode) specNode).setProperty("HAS_BODY", "TRUE");
              }
            });
          }
        }
        catch (IllegalAccessException iae)
        {
        }
        catch (InstantiationException inse)
        {
        }
      }
    }
  }
  
  
  /**
   * Determine the URL of the body from the URL, name and type of spec.
   * 
   * @param objectName
   * @param specURL
   * @return the body URL, or null if the spec is neither a package nor a type
   */
  public static URL determineBodyURL(String objectName, URL specURL)
  {
    URL result = null;
    String type = DBURLFormatHelper.getBaseType(specURL);
    // Example: base type "PACKAGE" maps to "PACKAGE BODY" and "TYPE" to "TYPE BODY"; any other
    // type yields null, and so a null URL.
    String dbType = "PACKAGE".equals(type)? "PACKAGE BODY" : 
                    "TYPE".equals(type)? "TYPE BODY" : null;
    if (dbType != null)
    {
      URL bodyAtt = DBURLFormatHelper.getEnclosedTypeURL(specURL, dbType);
      result = DBURLFormatHelper.getURL(bodyAtt, objectName);
    }
    return result;
  }

  @Override
  public boolean isEnabled(Context context)
  {
    boolean enabled = false;
    // Reads the ObjectAction.DBOBJECT property that BasicObjectModifier sets when the menu shows.
    DBObject dbObject = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
    if(dbObject != null)
    {
      Node node = dbObject.getNode();
      if (node instanceof PlSqlNode)
      {
        enabled = !((PlSqlNode)node).hasBody();
      }
    }
    return enabled;
  }
}
