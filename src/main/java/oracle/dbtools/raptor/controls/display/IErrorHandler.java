/*
 * Takes errors tagged with a category and tells whether any have been received.
 */
package oracle.dbtools.raptor.controls.display;

public interface IErrorHandler {
	public enum Category{FILE,CONNECTION,SQL,OTHER};
	public void handleError(Category category, Throwable t);
	public boolean hasErrors();
}
