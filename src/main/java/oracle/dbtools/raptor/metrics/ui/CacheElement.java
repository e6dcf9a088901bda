package oracle.dbtools.raptor.metrics.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Comparator;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

/**
 * Base class of the elements being maintained the client-side segments of the various caches.
 * 
 * Provides a basic tree and basic support for a column-based table view.
 * 
 */
abstract class CacheElement {

    private final CacheElementLookup lookup;
    private final URI id;

    private TreeItem<CacheElement> treeItem;

    private ObservableList<CacheElement> childElements;
    
	CacheElement(CacheElementLookup lookup, URI id) {
        // getIconPath is called here, before any subclass constructor body runs, so an override
        // must return a value that does not depend on subclass fields. With a null path the
        // element gets no tree item and can appear only as a table row.
        String iconPath = getIconPath();
        if (iconPath != null) {
           treeItem = new TreeItem<CacheElement>(this, createImageView(iconPath));
        }
        this.lookup = lookup;
		this.id = id;
	}

	/**
	 * @return tree item; may be null for elements that don't render in a tree view.
	 */
    TreeItem<CacheElement> getTreeItem() {
        return treeItem;
    }
    
    String getIconPath() {
        return null;
    }

    /**
     * A child with a tree item needs this element to have one as well. Only a child with a
     * non-null id is kept as a table row and registered in the lookup. A repeated id replaces the
     * earlier lookup entry, while the list keeps both.
     */
    void addChildElement(CacheElement childElement) {
        if (childElements == null) {
            childElements = FXCollections.observableArrayList();
        }
        if (childElement.treeItem != null) {
            // Non-tree-viewable children must rely on some other element to act as path.
            treeItem.getChildren().add(childElement.treeItem);
        }
        if (childElement.getId() != null) {
            childElements.add(childElement);
            lookup.addElement(childElement);
        } 
    }

    /**
     * Detaches the child's tree item and drops the child and its listed descendants from the
     * lookup. Needs at least one earlier addChildElement call, since childElements is created
     * lazily there.
     */
    void removeChildElement(CacheElement childElement) {
	    remove(childElement);
	    childElements.remove(childElement);
	    lookup.removeElement(childElement.getId());
    }

    /**
     * Reorders only the tree item's children, so table rows keep insertion order. Needs this
     * element to have a tree item.
     */
    void sortChildren() {
        Comparator<CacheElement> comparator = getChildElementComparator();
        FXCollections.sort(treeItem.getChildren(), (c1, c2) -> comparator.compare(c1.getValue(), c2.getValue()));
    }

    Comparator<CacheElement> getChildElementComparator() {
    	return standardElementComparator;
    }
    
	/**
	 * @return table column descriptions; may be null for elements that are never rendered in a table
	 */
	List<TableColumn<? extends CacheElement, String>> getTableColumns() {
		return null;
	}

	/**
	 * @return table row elements; may be null for elements that are never rendered in a table
	 */
	ObservableList<CacheElement> getTableRows() {
		// Null until the first addChildElement call.
		return childElements;
	}

	URI getId() {
		return id;
	}

	CacheElementLookup getLookup() {
        return lookup;
    }
	
	<C extends CacheElement> TableColumn<C, String> createTableLeadColumn(String title,
			Callback<TableColumn.CellDataFeatures<C, String>, ObservableValue<String>> cellValueFactory) {
		// The lead column gets a 150 minimum width, against 100 for the others.
		return createTableColumn(title, 150, cellValueFactory);
	}

	<C extends CacheElement> TableColumn<C, String> createTableColumn(String title,
			Callback<TableColumn.CellDataFeatures<C, String>, ObservableValue<String>> cellValueFactory) {
        return createTableColumn(title, 100, cellValueFactory);
	}

	private <C extends CacheElement> TableColumn<C, String> createTableColumn(String title, int minWidth,
			Callback<TableColumn.CellDataFeatures<C, String>, ObservableValue<String>> cellValueFactory) {
		TableColumn<C, String> column = new TableColumn<>(title);
		column.setMinWidth(minWidth);
		column.setCellValueFactory(cellValueFactory);
		return column;
	}

	/**
	 * Walks childElements only, so descendants added without an id are not visited.
	 */
	private void remove(CacheElement element) {
		if (element.treeItem != null) {
			treeItem.getChildren().remove(element.treeItem);
		}
	    if (element.childElements != null) {
	        for (CacheElement childElement : element.childElements) {
	        	remove(childElement);
	            lookup.removeElement(childElement.getId());
	        }
		    element.childElements.clear();
        }
    }

	private ImageView createImageView(String imagePath) {
		String resourceName = imagePath.startsWith("/") ? imagePath.substring(1) : imagePath;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName)) {
			return new ImageView(new Image(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

    /**
     * Orders by toString, which the subclasses return as a display name or path.
     */
    private static final Comparator<CacheElement> standardElementComparator =
        (e1, e2) -> e1.toString().compareTo(e2.toString());
    
}
