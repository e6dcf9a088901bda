/*
 * Holds the shared logic of a connection dialog page: connection fields move between a SessionInfo
 * and a Namespace under string keys, the name field is filled on entry and checked on exit, and
 * subclasses supply titles, the Swing component and a default base name. The keys written by
 * createNamespace are the ones onEntry and onExit read from the traversal context.
 */
package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextField;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.javatools.util.ModelUtil;

public abstract class BaseConnectionPanel implements Traversable
{
  protected static final String USERNAME_KEY = "Cloud.Username";
  protected static final String PASSWORD_KEY = "Cloud.Password";
  
  public static final String NAME_KEY = "Cloud.ConnectionName";
  public static final String ROOT_KEY = "Cloud.Root";
  public static final String SERVICE_KEY = "Cloud.ServiceURI";
  
  public static final String NAME_LIST_KEY = "Cloud.ExistingNames";
  public static final String HIDE_SERVICE_NAME_KEY = "Cloud.HideServiceName";  
  private static final String BASE_DEFAULT_NAME = 
		  "CloudConnection";
  public static final String DEFAULT_HOSTNAME_KEY = "Cloud.DefaultHostname";

  protected JTextField m_name = new JTextField();
  private Component m_component;

  protected BaseConnectionPanel()
  {
  }

  public abstract String getCreateTitle();
  public abstract String getEditTitle();

  protected SessionInfo createConnectionInfo(Namespace model)
  {
    // Reverse of createNamespace, reading the same keys back; any key absent from the model
    // becomes a null argument.
    return new SessionInfo(
      (String)model.get(NAME_KEY),
      (URI)model.get(ROOT_KEY),
      (URI)model.get(SERVICE_KEY),
      (String)model.get(USERNAME_KEY),
      (char[])model.get(PASSWORD_KEY));
  }

  protected Namespace createNamespace(SessionInfo info, String[] existingNames)
  {
    Namespace model = new Namespace();
    // existingNames must not be null; an empty array gives an empty set.
    Set<String> existing = new HashSet<String>(Arrays.asList(existingNames));
    //-- only update model if we have a valid connection info to use
    if(info != null)
    {
      model.put(NAME_KEY, info.getName());
      model.put(USERNAME_KEY, info.getUsername());
      model.put(PASSWORD_KEY, info.getPassword());
      model.put(ROOT_KEY, info.getServerRoot());
      model.put(SERVICE_KEY, info.getServiceRoot());

      // Dropping the connection's own name lets an edit keep that name without failing the
      // duplicate check in onExit.
      existing.remove(info.getName());
    }
    model.put(NAME_LIST_KEY, existing);
    return model;
  }


  @Override
  public void onExit(TraversableContext tc)
    throws TraversalException
  {
    String name = m_name.getText();
    if (!ModelUtil.hasLength(name))
    {
    	throw new TraversalException(
    			CloudBrowserResources.getString("NEW_CONN_MISSING_NAME"));
    }
    
    // When no name set is present, no duplicate check is made.
    Set<String> existing = 
      (Set<String>)tc.get(NAME_LIST_KEY);
    if (existing != null)
    {
      if (existing.contains(name))
      {
        throw new TraversalException(
        		CloudBrowserResources.format(
        				"NEW_CONN_DUPLICATE_NAME", name));
      }
    }

    // Only a name that passed both checks is written back, under the same key onEntry reads.
    tc.put(NAME_KEY, name);

  }

  @Override
  public void onEntry(TraversableContext c)
  {
    String name =
      (String)c.get(NAME_KEY);

    if (name != null)
    {
      m_name.setText(name);
    }
    else
    {
      // With no stored name, a free default is proposed; the set must be present, because
      // generateDefaultName calls contains on it.
      Set<String> existing = (Set<String>)c.get(NAME_LIST_KEY);
      String defaultName = generateDefaultName(existing);
      m_name.setText(defaultName);
    }
  }

  public Component getInitialFocusComponent()
  {
    return m_name;
  }

  @Override
  public Object getExitTransition()
  {
    return null;
  }

  protected abstract Component createComponent();

  @Override
  public final Component getComponent()
  {
    // The lock makes createComponent run once per panel even with concurrent callers; later calls
    // reuse the cached component.
    synchronized (this)
    {
      if (m_component == null)
      {
        m_component = createComponent();
      }
    }
    return m_component;
  }
  
  protected String getBaseDefaultName()
  {
      return BASE_DEFAULT_NAME;
  }

  /**
   * Returns the base default name if it is not taken yet, otherwise the base name
   * followed by the smallest number from 1 up that is not in the set of existing
   * connection names.
   * 
   * @param existing Set of existing connection names
   * @return Default connection name
   */
  private String generateDefaultName(Set<String> existing)
  {
    String baseName = getBaseDefaultName();
    String guess = baseName;
    int i = 1;
    // With base Connection and existing names Connection and Connection1, the guesses are
    // Connection, Connection1, then Connection2, which is returned.
    while (existing.contains(guess))
    {
      guess = baseName + i++;
    }
    return guess;
  }
}
