package oracle.dbtools.raptor.metrics.panel;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/** Wrapper class to hold AbstractContextObjects. */
@DefaultProperty("contextObjects") // allow <Facets><AbstractContextObject .../>*</Facets> without having to explicitly use contextObjects element
public class Facets {

    private final ObservableList<AbstractFacetObject> contextObjects = FXCollections.observableArrayList();
    
    public ObservableList<AbstractFacetObject> getContextObjects() {
        return contextObjects;
    }

    /** Get a List of AbstractContextObjects, given the expected class. */
    public <T extends AbstractFacetObject> List<T> getContextObjects(Class<T> objectType) {
        return (List<T>) contextObjects.stream().filter((object) -> objectType.isAssignableFrom(object.getClass())).collect(Collectors.toList());
    }

    /** Get the first AbstractContextObject, given the expected class. */
    public <T extends AbstractFacetObject> T getContextObject(Class<T> objectType) {
        return (T) contextObjects.stream().filter((object) -> objectType.isAssignableFrom(object.getClass())).findFirst().orElse(null);
    }

}
