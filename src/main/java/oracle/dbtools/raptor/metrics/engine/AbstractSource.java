/*
 * Collects a source's libraries and content objects and builds the source type from them. A list
 * listener gives each added content object a back reference to this source, which lets runnables
 * expand library references in their text through resolveLibraryRefs. Type building filters the
 * content objects by class and creates one type object per match, with the source type as parent.
 * Here only Trigger objects are turned into types, and subclasses can reuse createTypeObjects for
 * other kinds.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * The base class for all source objects. This class is not intended for direct use in your engine definitions.
 */
@DefaultProperty("sourceContentObjects")
public abstract class AbstractSource
        <S extends SourceType, J extends JobType, O extends OperationType> 
        extends AbstractTypeBuilder<S> {

  private final ObservableList<Library> libraries;
  private final ObservableList<SourceContentObject<?, S, J, O>> sourceContentObjects;
  
  {
    libraries = FXCollections.observableArrayList();
    sourceContentObjects = FXCollections.observableArrayList();
    // Only additions are handled; a removed object keeps its reference to this source.
    sourceContentObjects.addListener((ListChangeListener.Change<? extends SourceContentObject<?, S, J, O>> change) -> {
      while (change.next()) {
        for (SourceContentObject<?, S, J, O> sco : change.getAddedSubList()) {
          sco.setContainingSource(this);
        }
      }
    });
  }

  public ObservableList<Library> getLibraries() {
    return libraries;
  }

  public ObservableList<SourceContentObject<?, S, J, O>> getSourceContentObjects() {
    return sourceContentObjects;
  }

  public abstract S createTypeObject(ClassLoader loader);
  
  @Override
  protected void initializeTypeObject(ClassLoader loader, S typeObject) {
    typeObject.setTriggerTypes(createTypeObjects(Trigger.class, loader, typeObject));
  }
    
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected <T extends AbstractTypeObject, C extends SourceContentObject<T, S, J, O>> 
          List<C> filterSourceContentObjects(Class<C> type) {
    // The class check happens at run time, so the raw cast is what gives the result its element
    // type C; list order is kept.
    return (List) sourceContentObjects.stream()
            .filter(sco -> type.isAssignableFrom(sco.getClass()))
            .collect(Collectors.toList());
  }
  
  protected <T extends AbstractTypeObject, C extends SourceContentObject<T, S, J, O>> 
          List<T> createTypeObjects(Class<C> type, ClassLoader loader, S sourceType) {

    List<T> typeObjects = new ArrayList<>();
    for (SourceContentObject<T, S, J, O> sco : filterSourceContentObjects(type)) {
      typeObjects.add(sco.createTypeObject(loader, sourceType));
    }
    
    return typeObjects;
  }
  
  /**
   * Replaces each <code>&amp;name</code> reference with the text of the named library;
   * a backslash escapes the character that follows it.
   */
  protected String resolveLibraryRefs(String s) {

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); ) {
      char c = s.charAt(i);
      switch (c) {
        case '\\':
          // The character after the backslash is copied as is, so an escaped ampersand stays
          // literal text.
          sb.append(s.charAt(i + 1));
          i += 2;
          break;

        case '&':
          i = processLibraryRef(sb, s, i + 1);
          break;

        default:
          sb.append(s.charAt(i));
          i++;
      }
    }
    
    return sb.toString();
  }
  
  /**
   * Built on the first reference from the libraries present at that moment; when two libraries
   * share a name, the later one wins.
   */
  private Map<String, String> libraryMap;
  
  /**
   * Appends the text of the library whose name starts at the given index
   * and returns the index just past that name.
   */
  private int processLibraryRef(StringBuilder stringBuilder, String s, int index) {

    StringBuilder libraryName = new StringBuilder();
    // Name characters are letters, digits and underscores; index advances with i, so it ends at
    // the first other character or at the string's end. For example, in "a&L1 b" the name starts
    // at 2, is read as "L1", and 4 is returned, so the space is copied next.
    for (int i = index; i < s.length(); i++, index++) {
      char c = s.charAt(i);
      if (Character.isAlphabetic(c) || Character.isDigit(c) || c == '_') {
        libraryName.append(c);
      } else {
        break;
      }
    }
    
    if (libraryMap == null) {
      libraryMap = new HashMap<>();
      for (Library library : libraries) {
        libraryMap.put(library.getName(), library.getText());
      }
    }
    
    String libraryText = libraryMap.get(libraryName.toString());
    // A name with no library is reported as an error.
    if (libraryText == null) {
      throw new IllegalArgumentException("Undefined library: " + libraryName);
    }
    stringBuilder.append(libraryText);
    
    return index;
  }
}
