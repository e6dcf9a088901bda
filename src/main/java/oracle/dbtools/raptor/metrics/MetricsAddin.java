/*
 * Registers the metrics display with the display registry, then loads metric definitions
 * contributed by extensions. A listener on the sqldev-metric-hook receives hash structures. For
 * every metricDescriptor entry it reads the "package" meta resource, collects that package's URL
 * references ending in ".metrics.fxml", and hands each one to DXService.useMergeSet.
 * listenerAttached processes the combined structure the hook holds when the listener is added, and
 * elementVisited processes each new element visited afterwards.
 */
package oracle.dbtools.raptor.metrics;

import java.util.Iterator;
import java.util.List;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.viewer.MetricsDisplay;
import oracle.dbtools.raptor.support.MetaPackageReference;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.ide.Addin;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.javatools.data.HashStructure;

public class MetricsAddin
  implements Addin
{
  public MetricsAddin()
  {
  }

  public void initialize()
  {
    DisplayRegistry.registerDisplay("MetricsDisplay", MetricsDisplay.class, null, Boolean.valueOf(false), Boolean.valueOf(true));    
    // The hook is looked up by namespace and element name and cast directly, so it must be a
    // HashStructureHook or initialize fails with a ClassCastException.
    HashStructureHook metricHook = (HashStructureHook) ExtensionRegistry.getExtensionRegistry().
      getHook(new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-metrics", "sqldev-metric-hook"));
    metricHook.addHashStructureHookListener(new HashStructureHookListener() {
      public void listenerAttached(HashStructureHookEvent event) {
        processDescriptors(event.getCombinedHashStructure());
      }

      public void elementVisited(HashStructureHookEvent event) {
        processDescriptors(event.getNewElementHashStructure());
      }
    });    
  }

  private void processDescriptors(HashStructure structure) {
    List descriptors = structure.getAsList("metricDescriptor");
    // A null list is treated as having no descriptors, and the structure is skipped.
    if (descriptors != null) {
      for (Iterator i = descriptors.iterator(); i.hasNext();) {
        HashStructure descriptor = (HashStructure)i.next();
        LazyResourceAdapter lazy = LazyResourceAdapter.getInstance(descriptor);
        MetaResource metadata = lazy.getMetaResource("package");
        // Descriptors with no "package" resource are skipped without any message.
        if (metadata != null) {
          MetaPackageReference metaPackageReference = MetaPackageReference.createPackageReference(metadata);       
          List references = metaPackageReference.getURLReferences(".metrics.fxml");
          for (Iterator j = references.iterator(); j.hasNext();) {
            MetaURLReference reference = (MetaURLReference)j.next();
            DXService.useMergeSet(reference, null);
          }
        }
      }
    }
  }  
}
