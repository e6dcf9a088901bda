/*
 * Keeps a registry of named connection types, each with a display label, a sort weight and
 * optional panel and processor classes. Types are made through Builder, whose build() also
 * registers them in a shared map keyed by name and guarded by TYPE_LOCK. The five built-in
 * constants register while the class initializes, and extension declarations register once the
 * hook listener is attached. The static getters attach that listener on first use, read a
 * weight-ordered snapshot of the registry, and create a fresh panel or processor instance on each
 * call. A name may be registered only once.
 */
package oracle.dbtools.raptor.connections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ide.extension.ElementName;
import javax.ide.util.MetaClass;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;

/**
 * Equality and hashing rest on the name alone, while ordering uses weight first, so two types are
 * equal exactly when their names match.
 */
public final class OracleConnectionType implements Comparable<OracleConnectionType> {
  //  Our hook/extension declarations:
	private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-connections";
  /**
   * The extension hook whose declarations supply additional connection types; attachListener looks
   * it up by this qualified name.
   */
  private static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-connections-hook");

  /**
   * Each child element with this name under the hook declares one connection type, and the
   * attributes below are read from it.
   */
  private static final String TYPE_ELEMENT = "oracleConnectionType";

  private static final String NAME_ATTRIBUTE = "type";
  private static final String LABEL_ATTRIBUTE = "label";
  private static final String PANEL_ATTRIBUTE = "panelClass";
  private static final String PROCESSOR_ATTRIBUTE = "processorClass";
  /**
   * Optional; only values greater than zero replace the builder default of 10.
   */
  private static final String WEIGHT_ATTRIBUTE = "weight";

  /**
   * Turns hook declarations into registered types: listenerAttached covers everything declared
   * before the listener was added, and elementVisited covers each element processed afterwards.
   */
  private static final class Listener implements HashStructureHookListener {
    public void elementVisited(HashStructureHookEvent event) {
      processDescriptors(event.getNewElementHashStructure());
    }

    public void listenerAttached(HashStructureHookEvent event) {
      processDescriptors(event.getCombinedHashStructure());
    }

    @SuppressWarnings("unchecked")
    private void processDescriptors(HashStructure structure) {
      // A null list is treated as nothing to register.
      List<HashStructure> l = structure.getAsList(TYPE_ELEMENT);
      if (l != null) {
        for (HashStructure details : l) {
          String name = details.getString(NAME_ATTRIBUTE);

          // Declarations without a type name are skipped silently.
          if (name != null) {
            OracleConnectionType.Builder b = OracleConnectionType.builder(name);

            String label = details.getString(LABEL_ATTRIBUTE);
            // Without a label, the constructor falls back to the name for display.
            if (label != null) {
              b.label(label);
            }

            // Class attributes are turned into MetaClass handles here, so panel and processor
            // instances are created only later, when getPanel or getProcessor calls newInstance.
            LazyClassAdapter adapter = LazyClassAdapter.getInstance(details);
            MetaClass<? extends OracleConnectionTypePanel> cls;

            // load panel class
            cls = adapter.getMetaClass(PANEL_ATTRIBUTE);
            if (cls != null) {
              b.panelClass(cls);
            }

            // load processor class
            MetaClass<? extends OracleConnectionProcessor> pcls = adapter
                .getMetaClass(PROCESSOR_ATTRIBUTE);
            if (pcls != null) {
              b.processorClass(pcls);
            }

            try {
              double weight = details.getDouble(WEIGHT_ATTRIBUTE);

              // A zero or negative weight keeps the default of 10, and a weight that throws
              // NumberFormatException is logged and also leaves the default.
              if (weight > 0) {
                b.weight(weight);
              }
            } catch (NumberFormatException e) {
              Logger.severe(OracleConnectionType.class, e);
            }

            // this will register our type automatically:
            b.build();
          }
        }
      }
    }
  }

  /** A little "builder pattern" to make our declarations more readable */
  public static final class Builder {

    private String name;
    private String label;
    private MetaClass<? extends OracleConnectionTypePanel> clsPanel;
    private MetaClass<? extends OracleConnectionProcessor> clsProcessor;
    /**
     * This is the default weight. BASIC overrides it with 1.0 so that it sorts ahead of the other
     * built-in types, which all keep 10.
     */
    private double weight = 10;

    private Builder(String name) {
      this.name = name;
    }

    public Builder label(String label) {
      this.label = label;
      return this;
    }

    public Builder panelClass(MetaClass<? extends OracleConnectionTypePanel> cls) {
      clsPanel = cls;
      return this;
    }

    public Builder processorClass(MetaClass<? extends OracleConnectionProcessor> cls) {
      clsProcessor = cls;
      return this;
    }

    public Builder weight(double weight) {
      this.weight = weight;
      return this;
    }

    /**
     * Registration is a side effect of build, so calling build twice on one builder, or reusing a
     * name, throws IllegalStateException from registerType.
     */
    public OracleConnectionType build() {
      OracleConnectionType t = new OracleConnectionType(this.name, this.label, this.weight,
          this.clsPanel, this.clsProcessor);

      // make ourselves known!
      registerType(t);
      return t;
    }

  };

  public static Builder builder(String name) {
    return new Builder(name);
  }

  /**
   * This is the name-keyed registry. It must be initialized above the constants near the end of
   * the class, because static initializers run in textual order and those constants register
   * themselves while the class loads.
   */
  private static Map<String, OracleConnectionType> sTypes = new LinkedHashMap<String, OracleConnectionType>();

  /**
   * Stays null until the hook is found, and while it is null every getter retries attachListener.
   */
  private static Listener listener;

  /**
   * The method is synchronized and rechecks the field, so concurrent first calls add at most one
   * listener. If the hook is not registered, nothing is attached and a later call tries again.
   */
  private static synchronized void attachListener() {
    if (listener != null) {
      return;
    }
    HashStructureHook hook = (HashStructureHook) ExtensionRegistry
        .getExtensionRegistry().getHook(ELEMENT_NAME);

    if (hook != null) {
      listener = new Listener();
      hook.addHashStructureHookListener(listener);
    }
  }

  /**
   * Guards sTypes, and like sTypes it has to be set up before the built-in constants are built.
   */
  private static Object TYPE_LOCK = new Object();
  private static void registerType(OracleConnectionType t) {
    synchronized (TYPE_LOCK) {

      // A name clash fails at once instead of replacing the earlier type, so every registered name
      // stays unique.
      if (sTypes.containsKey(t.mName)) {
        throw new IllegalStateException("OracleConnectionType already exists: " + t.mName);
      }
    
      // no duplicates
      sTypes.put(t.mName, t);
    }
  }

  private static OracleConnectionType lookup(String type) {
    OracleConnectionType t = null;
    synchronized (TYPE_LOCK) {
       t = sTypes.get(type);
    }
    return t;
  }

  /**
   * Copies the values into a TreeSet under the lock, which gives callers a snapshot sorted by
   * compareTo that later registrations cannot change during iteration.
   */
  private static Set<OracleConnectionType> types() {
    Set<OracleConnectionType> st = new TreeSet<OracleConnectionType>();
    synchronized (TYPE_LOCK) {
      st.addAll(sTypes.values());
    }
    return st;
  }

  /**
   * Looks only at what is registered so far and does not attach the hook listener itself. An
   * unknown name throws IllegalArgumentException instead of returning null.
   */
  public static OracleConnectionType findType(String t) {
    OracleConnectionType kn = lookup(t);
    
	if (kn == null) {
		throw new IllegalArgumentException("Unknown type: " + t);
    }

    return kn;
  }

  /**
   * Each call returns new panel instances in weight order. For the built-ins alone that is BASIC
   * first, then ADVANCED, BEQUEATH, LDAP and TNS, which all have weight 10 and so are ordered by
   * name. Types whose panel cannot be created are left out.
   */
  public static Collection<OracleConnectionTypePanel> getConnectionPanels() {
    if (listener == null) {
      attachListener();
    }

    List<OracleConnectionTypePanel> panels = new ArrayList<OracleConnectionTypePanel>();

    for (OracleConnectionType t : types()) {
      OracleConnectionTypePanel p = t.getPanel();

      if (p != null) {
        panels.add(p);
      }
    }

    return panels;
  }

  /**
   * An unknown type, a type without a processor class, or a failed instantiation all fall back to
   * NULL_PROCESSOR. Every built-in type gets that fallback, since none of them sets a processor
   * class.
   */
  public static OracleConnectionProcessor getConnectionProcessor(String type) {

    if (listener == null) {
      attachListener();
    }

    OracleConnectionProcessor proc = OracleConnectionProcessor.NULL_PROCESSOR;
    OracleConnectionType t = lookup(type);

    if (t != null) {
      OracleConnectionProcessor procTemp = t.getProcessor();
      if (procTemp != null) {
        proc = procTemp;
      }
    }

    return proc;

  }

  /**
   * Unlike getConnectionProcessor, types with no usable processor are simply omitted here, so the
   * list may be empty.
   */
  public static Collection<OracleConnectionProcessor> getConnectionProcessors() {

    if (listener == null) {
      attachListener();
    }

    List<OracleConnectionProcessor> procsList = new ArrayList<OracleConnectionProcessor>();

    for (OracleConnectionType t : types()) {
      OracleConnectionProcessor proc = t.getProcessor();
      if (proc != null) {
        procsList.add(proc);
      }
    }
    return procsList;
  }

  /**
   * Built-in types, registered as the class initializes. Only BASIC sets a weight, and TNS and
   * LDAP use literal labels instead of Messages text.
   */
  public static final OracleConnectionType BASIC = OracleConnectionType.builder("BASIC")
      .label(Messages.getString("OracleConnectionType.0")).panelClass(MetaClass.newMetaClass(BasicPanel.class)).weight(1.0).build();
  public static final OracleConnectionType TNS = OracleConnectionType.builder("TNS").label("TNS").panelClass(MetaClass.newMetaClass(TNSPanel.class)).build();
  public static final OracleConnectionType LDAP = OracleConnectionType.builder("LDAP").label("LDAP").panelClass(MetaClass.newMetaClass(LDAPConnectionPanel.class)).build();
  public static final OracleConnectionType ADVANCED = OracleConnectionType.builder("ADVANCED").label(Messages.getString("OracleConnectionType.3")).panelClass(MetaClass.newMetaClass(AdvancedPanel.class)).build();
  public static final OracleConnectionType BEQUEATH = OracleConnectionType.builder("BEQUEATH").label(Messages.getString("OracleConnectionType.4")).panelClass(MetaClass.newMetaClass(BequeathConnectionPanel.class)).build();

  private final String mName;
  private final String mLabel;
  private final MetaClass<? extends OracleConnectionTypePanel> clsPanel;
  private final MetaClass<? extends OracleConnectionProcessor> clsProcessor;
  private final double mWeight;

  private OracleConnectionType(String name, String label, double weight,
      MetaClass<? extends OracleConnectionTypePanel> clsPanel,
      MetaClass<? extends OracleConnectionProcessor> clsProcessor) {
    mName = name;
    // The label falls back to the name, so a type built as builder("X") with no label shows "X"
    // from toString.
    mLabel = (label != null) ? label : name;

    this.clsPanel = clsPanel;
    this.clsProcessor = clsProcessor;

    mWeight = weight;
  }

  public String name() {
    return mName;
  }

  @Override
  public String toString() {
    return mLabel;
  }

  /**
   * Creates a new panel on every call. A missing panel class gives null, and instantiation errors
   * are printed and also give null.
   */
  public OracleConnectionTypePanel getPanel() {
    OracleConnectionTypePanel p = null;

    if (clsPanel != null) {
      try {
        p = clsPanel.newInstance();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    return p;
  }

  /**
   * Follows the same pattern as getPanel: a fresh processor on each call, or null when there is no
   * class or it cannot be created.
   */
  public OracleConnectionProcessor getProcessor() {
    OracleConnectionProcessor proc = null;

    if (clsProcessor != null) {
      try {
        proc = clsProcessor.newInstance();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    return proc;
  }

  /**
   * Hashes the name only, matching equals and the registry key.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mName == null) ? 0 : mName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    OracleConnectionType other = (OracleConnectionType) obj;
    if (mName == null) {
      if (other.mName != null)
        return false;
    } else if (!mName.equals(other.mName))
      return false;
    return true;
  }


  /**
   * A lower weight sorts first, and equal weights fall back to name order; for example, TNS and
   * LDAP at 10 give LDAP before TNS. Two registered types never compare as 0, because their names
   * differ.
   */
  public int compareTo(OracleConnectionType o) {
    // we sort by weight (load order); this should put the BASIC panel above
    // the rest!

    if (mWeight == o.mWeight) {
      return mName.compareTo(o.mName);
    }
    else {
      return (mWeight < o.mWeight) ? -1 : 1;
    }
  }
}
