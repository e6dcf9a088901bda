/*
 * Represents an opened database connection in the navigator tree and builds its top-level children
 * in a background task. The task asks the connection's object factory which layout applies: one
 * folder per catalog, one folder per schema, or the connected schema's type and category folders
 * plus an optional other-schemas folder. The model instance behind the chosen layout is stored in
 * m_instance. The filter methods and the filtered label read that field, so they act only after a
 * load has stored a schema instance. The tooltip is cached and dropped when the node changes.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.ColoredDisplayable;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public class DatabaseTreeNode extends TypeContainerTreeNode implements FilterableTreeNode, ColoredDisplayable {
	/**
	 * Returns null when the element is not a connection node; LoadTask then produces no children
	 * and skips the dictionary load.
	 */
	protected AbstractConnectionNode getConnectionNode() {
    	Element elm = this.getElement();
		return (elm instanceof AbstractConnectionNode)
			? ((AbstractConnectionNode) elm)
			: null;
	}

	@Override
	protected void cleanupOnClose() {
		// Drops the model instance, so until the next load the filter methods report no filter and
		// cannot prompt.
		m_instance = null;
	}

	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		// A new task is built on each request with the current connection node, which may be null.
		return new LoadTask(getConnectionNode());
	}
	
	@Override
	public String getToolTipText() {
		// The inherited tooltip is computed once and cached; updateImpl clears it and
		// updateToolTipText replaces it.
		if( m_tooltip == null ) {
			m_tooltip = super.getToolTipText();
		}
		return m_tooltip;
	}
	
	protected void updateToolTipText(String tooltip) {
		this.m_tooltip = tooltip;
	}

	/**
	 * Looks up the factory registered under this connection's qualified name; an IOException from
	 * either step is turned into a TaskException by doWork.
	 */
	protected ObjectFactory getObjectFactory(AbstractConnectionNode connectionNode) throws IOException {
		Connection connection = connectionNode.getConnection();
		return ObjectFactoryRegistry.getDatabaseNavigatorRegistry().getFactory(connectionNode.getQualifiedConnectionName(), connection);
	}

	protected void fillInInitialProperties(DBItemInstance item) {
		// Only schema-level instances get an empty CATALOG property; a catalogs instance passes
		// through unchanged. Subclasses can override this to seed other properties before children
		// are listed.
		if ((item instanceof DBSchemasInstance) || (item instanceof DBSchemaInstance)) {
			item.setProperty("CATALOG", "");
		}
	}

	public DBItemInstance getItemInstance(){
		return m_instance;
	}
	
	/**
	 * Background task that computes this node's children and, as a side effect, records the model
	 * instance in the outer m_instance field.
	 */
	private class LoadTask extends DatabaseQueryTask<Collection<Element>> {
		private AbstractConnectionNode m_connNode;
		private String m_connName;
		
		LoadTask(final AbstractConnectionNode connectionNode) {
			super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), 
					IRaptorTaskRunMode.IDE_STATUSBAR, false, true, true);
			m_connNode = connectionNode;
			// Null when there is no connection node.
			m_connName = (m_connNode != null ? m_connNode.getQualifiedConnectionName() : null);
		}

		@Override
		public String getConnectionName() {
			return m_connName;
		}

		public String getQuery() {
			return "";
		}

		@Override
		protected Collection<Element> doWork() throws TaskException {
			List<Element> children = new ArrayList<Element>();
			try {
				if( m_connNode != null ) {
					// Each checkStatus call turns a cancelled task into an AbortException, which
					// ends the load with a TaskException.
					checkStatus("getFactory");
					ObjectFactory objFactory = DatabaseTreeNode.this.getObjectFactory(m_connNode);
					if( objFactory!=null ) {
						// Without a URL protocol no child folders are built, but the data
						// dictionary is still loaded below.
						String protocol = DatabaseTreeNode.this.getURLProtocol();
						if( protocol != null ) {
							// Catalog-capable databases get one CatalogFolder per catalog, with
							// the catalog name in the URL and a null schema and type.
							if( objFactory.isSupportsCatalog()) {
								DBCatalogsInstance catalogsInst = objFactory.getCatalogsInstance();
								try {
									DatabaseTreeNode.this.fillInInitialProperties(catalogsInst);
									Collection<? extends DBChildInstance> instanceChildren = catalogsInst.listChildren();
									for(final DBChildInstance instanceChild : instanceChildren) {
										checkStatus("create catalogs");
										final DBCatalogInstance catalogInst = (DBCatalogInstance)instanceChild;
										final String catalog = (String)catalogInst.getProperty("CATALOG");
										final URL url = DBURLFormatHelper.getURL(protocol,m_connName,catalog,null,null);
										CatalogFolder element = new CatalogFolder(url,catalogInst);
										children.add(element);
									}
								} catch( SQLException e ) {
									ExceptionHandler.handleException(e);
								}
								// Set even after a SQL failure; a catalogs instance is not a
								// schema instance, so filtering stays unavailable.
								m_instance = catalogsInst;
							} else {
								final String qualifiedConnName = m_connNode.getQualifiedConnectionName();
					    		// Factories that show all schemas at the top level get one
					    		// SchemaFolder per schema, each tagged with the schemas instance's
					    		// ConnectionType.
					    		if( objFactory.isShowAllSchemasAtTopLevel() ) {
					                DBSchemasInstance schemasInst = objFactory.getSchemasInstance(null);
					                final String type = (String)schemasInst.getProperty("ConnectionType");
					                try {
					            		DatabaseTreeNode.this.fillInInitialProperties(schemasInst);
					            		Collection<? extends DBChildInstance> instChildren = schemasInst.listChildren();
					            		for( final DBChildInstance instChild : instChildren ) {
					            			checkStatus("create schemas");
					                        final DBSchemaInstance schemaInst = (DBSchemaInstance)instChild;
					                        final String schemaName = (String)schemaInst.getProperty("SCHEMA");
					                        final URL url = DBURLFormatHelper.getURL(protocol,qualifiedConnName,null,schemaName,null);
					                        SchemaFolder element = new SchemaFolder(url,schemaInst,type);
					                        element.setProperty("ConnectionType", type);
					                        children.add(element);
					            		}
					                } catch( SQLException e ) {
					                	ExceptionHandler.handleException(e);
					                }
					                m_instance = schemasInst;
					            } else {
									// Otherwise the tree shows the connected schema itself: its
									// type folders first, then its category folders, then an
									// optional other-schemas folder.
									String schemaName = objFactory.getSchema();
									final DBSchemaInstance schemaInst = objFactory.createSchemaInstance(schemaName);
									DatabaseTreeNode.this.fillInInitialProperties(schemaInst);
					                Collection<Element> typeFolderNodes = DatabaseTreeNode.this.loadTypeFolders(schemaInst,qualifiedConnName,null,schemaName);
					                children.addAll(typeFolderNodes);
					            	String type = schemaInst.getObjectFactory().getConnectionType();
					    			// Filtering applies only when the navigation filter is on, the
					    			// protocol is sqldev.nav and the connection type is Oracle or
					    			// TimesTen. For example, with those set and a preference set
					    			// of {TABLE}, only the category typed TABLE is added; for any
					    			// other connection type every category is added.
					    			boolean showOnlyFiltered = DatabaseTreeNode.this.isNavigationFilterEnabled() && 
					    			    protocol.equals("sqldev.nav") &&
					    			    (type.equals("Oracle") ||
					    			     type.equals("TimesTen"));
					    			Set<String> navNodeNames = DatabaseTreeNode.this.getNodesFromPreference(type);
					                Collection<CategoryInstance> categories = schemaInst.listCategories();
					                Iterator<CategoryInstance> iterC = categories.iterator();
					                while( iterC.hasNext() ) {
					                	CategoryInstance category = iterC.next();
					                	String name = category.getDescriptor().getType();
					                	URL url = DBURLFormatHelper.getURL(protocol,qualifiedConnName,null,schemaName,name);
					                	if( !showOnlyFiltered || navNodeNames.contains(name) ) {
					                		// logic to show only nodes specified in navigation filter
					                		children.add(new CategoryFolder(url, category));
					                	}
					                }
					                if( objFactory.isShowOtherSchemas() ) {
						                DBSchemasInstance schemasInst = objFactory.getSchemasInstance(null);
					                	// The other-schemas folder URL has a null catalog and
					                	// schema and uses Schemas as its type segment.
					                	URL url = DBURLFormatHelper.getURL(protocol,qualifiedConnName,null,null, "Schemas");
					                	children.add(new OtherSchemasFolder(url,schemasInst));
					                }
					                // Only this branch stores a schema instance, which is what
					                // enables this node's filter methods.
					                m_instance = schemaInst;
					            }
							}
						}
					}
					// load the data dictionary while holding the connection lock
					if (Connections.getInstance().lock(m_connName)) {
						try {
							DBObject db = new DBObject(m_connNode);
							db.getDictionary();
						} finally {
							// Released in finally so an error while reading the dictionary does
							// not leave the connection locked.
							Connections.getInstance().unlock(m_connName);
						}
					}
				}
			} catch (AbortException e) {
				throw new TaskException(e);
			} catch( IOException e ) {
				// A WrappedException is unwrapped so the task reports its cause rather than the
				// wrapper.
				Throwable t = e;
				if( t instanceof WrappedException ) {
					t = t.getCause();
				}
				throw new TaskException(t);
			}
			return children;
		}
		/**
		 * Adapts the task's cancellation check, which throws ExecutionException, to the
		 * AbortException that doWork catches, with msg naming the step.
		 */
		private void checkStatus(String msg) throws AbortException {
			try {
				checkCanProceed();
			} catch( ExecutionException e ) {
				throw new AbortException(msg);
			}
		}
	}
	
	@Override
	public boolean clearFilter() {
		boolean cleared = false;
		if (m_instance instanceof DBSchemaInstance) {
			((DBSchemaInstance)m_instance).clearFilter();
			cleared = true;
		}
		return cleared;
	}

	public boolean isFiltered() {
		boolean filtered = false;
		if (m_instance instanceof DBSchemaInstance) {
			filtered = ((DBSchemaInstance)m_instance).isSchemaFiltered();
		}
		return filtered;
	}

	public boolean canHaveFilter() {
		return m_instance instanceof DBSchemaInstance;
	}

	public boolean promptForFilter() {
		boolean promptCompleted = false;
		// Prompts only when a schema instance was loaded; otherwise it returns false without
		// prompting.
		if (m_instance instanceof DBSchemaInstance) {
			DBSchemaInstance schemaInstance = (DBSchemaInstance)m_instance;
			promptCompleted = schemaInstance.promptForSchemaFilter();
		}
		return promptCompleted;
	}
	
	@Override
	public String getShortLabel() {
		String text = super.getShortLabel();
		// A filtered node shows its label passed through the FILTER_FORMAT resource pattern.
		if (isFiltered()) {
			text = DatabaseNavigatorResources.format("FILTER_FORMAT", text);
		}
		return text;
	}
	
	@Override
	protected void updateImpl(Object arg0, UpdateMessage arg1) {
		int msgId = arg1.getMessageID();
		// Property changes and open or close events reset the cached tooltip, so the next
		// getToolTipText recomputes it.
		if(( msgId == UpdateMessage.PROPERTY_SET ) ||
		   ( msgId == UpdateMessage.OBJECT_CLOSED ) ||
		   ( msgId == UpdateMessage.OBJECT_OPENED )) {
			m_tooltip = null; // clear tooltip if anything has changed
		}
		super.updateImpl(arg0, arg1);
	}

	public Color getColor() {
		AbstractConnectionNode connectionNode = this.getConnectionNode();
		// Uses the connection node's color when it provides one; null means no color.
		return (connectionNode instanceof ColoredDisplayable)
			? ((ColoredDisplayable) connectionNode).getColor()
			: null;
	}

	private String m_tooltip;
	/**
	 * Set by LoadTask and cleared by cleanupOnClose; it stays null until a load reaches one of the
	 * layouts.
	 */
	private DBItemInstance m_instance;
}
