/*
 * Adds header-location, row-skip and preview-limit capabilities, which an import reader may report
 * or configure, to the general format options.
 */
package oracle.dbtools.raptor.data.readers;

import oracle.dbtools.raptor.format.IFormatOptions;

public interface IImportFormatOptions extends IFormatOptions {

	public boolean isHeaderLocationSupported();

	public int getHeaderLocation();

	public void setHeaderLocation(int headerLocation);

	public boolean isSkipSupported();

	public boolean isPreviewLimitSupported();

}
