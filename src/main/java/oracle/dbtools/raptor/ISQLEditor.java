/*
 * Declares opening SQL editor views from text or a URL, and showing autotrace statistics.
 */
package oracle.dbtools.raptor;

import java.net.URL;

import oracle.ide.view.View;

public interface ISQLEditor {

    View openNewEditor(String sql, String title);

    View openNewEditor(URL url, String title);

    void showAutotraceStats(String stats, View view);

}
