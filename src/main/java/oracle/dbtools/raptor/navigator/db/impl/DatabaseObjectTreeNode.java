/*
 * Loads the children of a database object node. It goes through the descriptor's child types in
 * order and adds each type's elements in turn; the constructor nulls the comparator, so that order
 * is what the tree shows. For each child type, the elements come from one of four sources. They
 * may come from a FilterChildProvider delegate class named by the descriptor, or from a type
 * folder or a flat object list built from a folder instance of the child's node type, which
 * inherits the parent's properties. Otherwise they come from a ChildFolder or from the node
 * instance's own listChildren. Delegates made during the latest load are kept in m_providers,
 * which is cleared at the start of each load.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.FilterChildProvider;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.impl.ChildFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;

/**
 * Tree node for a database object; loads the object's child types in the background.
 */
public class DatabaseObjectTreeNode extends AsynchronousNavigatorTreeNode
{
    /**
     * Each load gets a new task bound to the node it expands.
     */
    private class LoadTask extends NavigatorQueryTask
    {
        private DatabaseNode m_dbNode;

        LoadTask(DatabaseNode dbNode, String providerIdentifier)
        {
            // The progress text is a fixed literal here, not a resource string.
            super("Loading Children", providerIdentifier, true);
            m_dbNode = dbNode;
        }

        @Override
        protected Collection<Element> doWorkImpl() throws TaskException
        {
            final List<Element> children = new ArrayList<Element>();
            final URL url = m_dbNode.getURL();
            final DBObjectInstance nodeInstance = m_dbNode.getNodeInstance();
            final DatabaseObject descriptor = (DatabaseObject) nodeInstance.getDescriptor();
            // The list belongs to the outer node, so each load replaces the providers kept from
            // the one before.
            m_providers.clear();

            try
            {
                try
                {
                    // The order of the child types sets the order of the returned children, since
                    // the node applies no sorting.
                    ChildType[] ctypes = descriptor.getChildTypes();
                    for (ChildType childType : ctypes)
                    {
                        // Checked once per child type, so a stop request takes effect between
                        // types.
                        checkCanProceed();
                        List<Element> childElements = null;

                        // Determine if the children are being provided by some runtime
                        // delegate. If so, get the list of children from that delegate.
                        Class<?> delegateClass = descriptor.getChildProvider(childType.getChildType());
                        // A child type with a delegate class skips the factory path entirely.
                        if (delegateClass != null)
                        {
                            List<? extends DBChildInstance> children2 = null;
                            // The assertion runs only with assertions enabled; otherwise a class
                            // of the wrong type fails at the cast below and is reported by the
                            // catch.
                            assert (FilterChildProvider.class.isAssignableFrom(delegateClass));
                            try
                            {
                                // A new delegate is created per child type on each load, and its
                                // class needs a no-argument constructor that newInstance can call.
                                FilterChildProvider delegate = (FilterChildProvider) delegateClass.newInstance();
                                // Stored before listChildren runs, so a delegate whose listing
                                // fails is still kept.
                                m_providers.add(delegate);
                                children2 = delegate.listChildren(m_dbNode, childType.getChildType());
                            }
                            catch (Exception ex1)
                            {
                                // a failing delegate is reported and contributes no children
                                checkCanProceed();
                                ExceptionHandler.handleException(ex1);
                            }
                            // After a failure, children2 is still null and yields an empty list,
                            // so this child type contributes nothing.
                            childElements = createChildElements(url, childType, children2);
                        }
                        else
                        {
                            // Otherwise build the children using the object factory
                            // associated with the instance.

                            String nodeType = childType.getNodeType();
                            if (nodeType != null)
                            {
                                // A child type with a child list override is shown as a
                                // leaf node, so its node type is not expanded here.
                                if (!childType.hasChildListOverride())
                                {
                                    final ObjectFactory factory = nodeInstance.getObjectFactory();

                                    // An unknown node type leaves childElements null, so the
                                    // instance's own listChildren is used further down.
                                    final ObjectType objType = factory.getObjectType(nodeType);
                                    if (objType != null)
                                    {
                                        final DatabaseFolder[] folders = objType.getFolders();
                                        // Only gets the default ... may need to revisit
                                        // if we ever have an object with multiple roots.
                                        if (folders != null && folders.length > 0)
                                        {
                                            // Only the first folder of the object type is used.
                                            DBFolderInstance folderInstance = factory.createFolderInstance(nodeType,
                                                    folders[0]);
                                            if (folderInstance != null)
                                            {
                                                // Copy the parent's properties, renaming TYPE and
                                                // NAME to their PARENT_ forms.
                                                String[] keys = nodeInstance.getPropertyKeys().toArray(new String[0]);
                                                for (String key : keys)
                                                {
                                                    Object value = nodeInstance.getProperty(key);
                                                    if ("TYPE".equals(key))
                                                    {
                                                        key = "PARENT_TYPE";
                                                    }
                                                    else if ("NAME".equals(key))
                                                    {
                                                        key = "PARENT_NAME";
                                                    }
                                                    folderInstance.setProperty(key, value);
                                                }
                                                URL typeURL = DBURLFormatHelper.getEnclosedTypeURL(url, nodeType);
                                                // A folder child type gives one type folder;
                                                // otherwise the folder's objects are listed now and
                                                // added directly.
                                                if (childType.showAsFolder())
                                                {
                                                    childElements = Collections.<Element> singletonList(DatabaseNavigatorElementFactory
                                                            .getTypeFolder(typeURL, folderInstance));
                                                }
                                                else
                                                {
                                                    checkCanProceed();
                                                    // list the child objects directly instead of a folder
                                                    childElements = new ArrayList<Element>();
                                                    // The progress listener is tied to this task so the
                                                    // folder query can report to it.
                                                    List<? extends DBChildInstance> catChildren = folderInstance.listChildren(new ObjectFolderTreeNode.FolderQueryProgressListener(
                                                            this));

                                                    for (DBChildInstance subChild : catChildren)
                                                    {
                                                        checkCanProceed();
                                                        DatabaseNode catChildNode = DatabaseNavigatorElementFactory.createObjectNode(
                                                                typeURL, (DBObjectInstance) subChild);
                                                        // Objects the factory cannot turn into a node are
                                                        // skipped.
                                                        if (catChildNode != null)
                                                        {
                                                            childElements.add(catChildNode);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // The fallback covers every case in which the factory path built
                                // nothing, including a child list override, no object type, no
                                // folders or a null folder instance.
                                if (childElements == null)
                                {
                                    @SuppressWarnings("unchecked")
                                    List<DBChildInstance> objectChildren = nodeInstance
                                            .listChildren(childType.getChildType());
                                    childElements = createChildElements(url, childType, objectChildren);
                                }
                            }
                            else
                            {
                                if (childType.showAsFolder())
                                {
                                    // With no node type, the child URL carries the child type and
                                    // no name.
                                    URL childURL = DBURLFormatHelper.getChildURL(url, childType.getChildType(), null);
                                    Map<String, Object> props = new HashMap<String, Object>();
                                    // The ChildFolder gets only the parent's NAME and TYPE, under
                                    // their PARENT_ names.
                                    props.put("PARENT_NAME", nodeInstance.getProperty("NAME"));
                                    props.put("PARENT_TYPE", nodeInstance.getProperty("TYPE"));
                                    // The folder's children are listed now, during this load, and
                                    // handed to the folder when it is created.
                                    ChildFolder folder = new ChildFolder(childURL, childType, props, createChildElements(
                                            url, childType, nodeInstance.listChildren(childType.getChildType())));
                                    childElements = Collections.<Element> singletonList(folder);
                                }
                                else
                                {
                                    @SuppressWarnings("unchecked")
                                    List<DBChildInstance> objectChildren = nodeInstance
                                            .listChildren(childType.getChildType());
                                    childElements = createChildElements(url, childType, objectChildren);
                                }

                            }
                        }

                        if (childElements != null)
                        {
                            children.addAll(childElements);
                        }

                    }
                }
                catch (SQLException sqle)
                {
                    // A SQL error stops the remaining child types, while the children from earlier
                    // types are kept and returned.
                    checkCanProceed();
                    ExceptionHandler.handleException(sqle);
                }
            }
            catch (AbortException e)
            {
                // A stopped load returns no children at all, not a partial list.
                children.clear();
            }
            catch (ExecutionException e)
            {
                /* abort thread */
                children.clear();
            }

            return children;
        }

        /**
         * Turns listed instances into child elements. A null list gives an empty list, and
         * instances without a NAME property are skipped; for example, three instances with one
         * unnamed give two elements.
         */
        protected List<Element> createChildElements(URL url, ChildType childType, List<? extends DBChildInstance> instances)
                throws ExecutionException
        {
            if (instances == null)
            {
                return Collections.emptyList();
            }

            List<Element> elements = new ArrayList<Element>();
            for (DBChildInstance instance : instances)
            {
                // Checked per instance, so long lists can be stopped partway.
                checkCanProceed();
                if ((String) instance.getProperty("NAME") != null)
                {
                    Element e = DatabaseNavigatorElementFactory.createChildElement(url, childType.getChildType(),
                            instance);
                    elements.add(e);
                }
            }

            return elements;
        }
    }

    /**
     * Default Constructor
     */
    public DatabaseObjectTreeNode()
    {
        super();

        // Set the comparator to null so that the order of this folders children will
        // match the order in which they are returned by the instance.
        setComparator(null);
    }

    /**
     * {@inheritDoc}
     */
    protected RaptorTask<Collection<Element>> getLoadingTask()
    {
        DatabaseNode dbNode = (DatabaseNode) getElement();
        final String queryType = (String) dbNode.getProviderIdentifier();
        return new LoadTask(dbNode, queryType);
    }

    /**
     * Holds the child providers created by this node's latest load task, one for each
     * provider used in that load.
     */
    private List<FilterChildProvider> m_providers = new ArrayList<FilterChildProvider>();

}
