package oracle.dbtools.raptor.metrics.engine;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The base class for all runnables. A runnable is an object 
 * that can be executed. It is the base class for both jobs 
 * and operations. This class is not intended for 
 * direct use in your engine definitions.
 * 
 * @see AbstractJob
 * @see AbstractOperation
 */
public abstract class AbstractRunnable<R extends RunnableType, S extends SourceType, J extends JobType, O extends OperationType> 
        extends AbstractAggregatedTypeBuilder<R> implements SourceContentObject<R, S, J, O> {

  private final ObservableList<Parameter> parameters;
  
  {
    parameters = FXCollections.observableArrayList();
  }
  
  public ObservableList<Parameter> getParameters() {
    return parameters;
  }

  /**
   * setContainingSource must have been called first. AbstractSource calls it when this object is
   * added to its content list.
   */
  protected String resolveLibraryRefs(String s) {
    return source.resolveLibraryRefs(s);
  }
  
  @Override
  protected void initializeTypeObject(ClassLoader loader, R typeObject) {
    
    super.initializeTypeObject(loader, typeObject);
    typeObject.setParameterTypes(createParameterTypes());
  }
  
  private AbstractSource<S, J, O> source;

  public void setContainingSource(AbstractSource<S, J, O> source) {
    this.source = source;
  }
  
  ParameterTypes createParameterTypes() {
  
    // A set is used, so parameters whose type objects are equal collapse into one, and the
    // parameter order is not kept.
    Set<ParameterType> types = new HashSet<>();
    for (Parameter parameter : parameters) {
      types.add(parameter.createTypeObject());
    }
    
    return new ParameterTypes(types);
  }
}
