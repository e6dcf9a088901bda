/*
 * Renders a chart report as HTML by building a display panel from the context's model and
 * refreshing its chart UI against the context's connection and binds. It then exports the chart to
 * a PNG stored as a context resource and writes an img tag pointing to it. For a top-level report
 * it also writes a client-side image map in which each data point gets a clickable area. Each area
 * registers a child binding built from the point's group label, series label and value. The fields
 * hold per-call state that generateHtml sets and that saveImage and writeImageMap read, so the
 * helpers must only run after generateHtml has filled them in.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplaySimpleChart;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.graph.Graph;
import oracle.dss.graph.ImagemapComponent;

public class ChartHtmlGenerator implements IHtmlGenerator
{
  private DisplayModel model;
  private DisplayPanel displayPanel;
  private Graph graph;
  private Writer writer;
  private String chartImageName;
  private String imageMapName;
  private String[] bindColNames;
  
  @Override
  public void generateStaticResources(ResourceGenerationContext context)
  {
  }
  
  @Override
  public void generateHtml(HtmlGenerationContext context)
  {
    writer = context.writer();
    model = context.model();
    model.setConnName(context.connectionName());
    displayPanel = new DisplayPanel( context.model() );
    DisplaySimpleChart mainUI = (DisplaySimpleChart)this.displayPanel.getMainUI();
    mainUI.disableRefreshInTask();
    // The error handler is set before refresh so that failures during refresh go to the same
    // handler that hasErrors checks below.
    mainUI.setErrorHandler( context.errorHandler() );
    mainUI.appendBindMap(context.binds());
    mainUI.refresh( context.connection() );
    // Output is written only when the refresh produced no errors; otherwise the panel is just
    // closed and nothing is written.
    if (!context.errorHandler().hasErrors()) {
      graph = mainUI.getGraph();
      bindColNames = mainUI.bindColNames();
      // Both names come from the context id, so each report on a page gets its own names: id 3
      // gives "chart.3.png" and map "chartmap3".
      chartImageName = "chart." + context.id() + ".png";
      imageMapName = "chartmap" + context.id();
      try {
        // The image is saved before any tag is written, so an export failure goes to the catch
        // without emitting an img tag.
        saveImage(context);
        // A child report gets a plain image with no map, so it adds no child bindings.
        if (context.isChildReport()) {
          writer.write("<img src=\"" + context.resourcePath(chartImageName) + "\"/>\n");
        } else {
          // The map is written first, and the img tag refers to it by name with a leading '#' in
          // usemap.
          writeImageMap(context);
          writer.write("<img src=\"" + context.resourcePath(chartImageName) + "\" usemap=\"#" + imageMapName + "\"/>\n");
        }
      } catch (Exception e) {
        context.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
      } finally {
        // The panel is closed whether or not writing succeeded.
        displayPanel.close();
      }

    } else {
      displayPanel.close();
    }
  }
  
  /**
   * Exports the graph at a fixed 1000x333 pixels into memory. Closing the buffered stream flushes
   * it, which must happen before the bytes are taken, or the PNG could be incomplete.
   */
  private void saveImage(HtmlGenerationContext context) throws Exception {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    BufferedOutputStream bufferedStream = new BufferedOutputStream(byteStream);
    this.graph.setImageSize( new Dimension( 1000, 333 ) );
    this.graph.setScaleFontSizeForGIF( -1 );
    this.graph.exportToPNG( bufferedStream );
    bufferedStream.close();
    ByteArrayInputStream imageStream = new ByteArrayInputStream(byteStream.toByteArray());
    context.addResource(chartImageName, imageStream);
  }

  /**
   * Only components whose handle is a DataComponentHandle produce an area. The counter i counts
   * emitted areas only, so the index passed to onSelectRowIndex matches the order of the
   * addChildBinding calls. bindColNames must hold at least three names.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void writeImageMap(HtmlGenerationContext context) throws Exception {
    writer.write("<map name=\"" + imageMapName + "\">\n");
    Enumeration e = this.graph.getImagemapEnumeration( 1 );
    int i = 0;
    while(e.hasMoreElements()) {
      ImagemapComponent ic = (ImagemapComponent)e.nextElement();
      if (ic.getComponentHandle() instanceof DataComponentHandle) {
        DataComponentHandle dch = (DataComponentHandle)ic.getComponentHandle();
        int col = dch.getColumn();
        int row = dch.getRow();
        int series = dch.getSeries();
        int group = dch.getGroup();
        LocalXMLDataSource ds = graph.getDataSource();
        Map map = new HashMap();
        map.put(bindColNames[0], ds.getSliceLabel( 0, group, "label" ) );
        map.put(bindColNames[1], ds.getSliceLabel( 1, series, "label" ) );
        map.put(bindColNames[2], ds.getValue( row, col, "dataValue" ) );
        context.addChildBinding(map);
        Rectangle mapRect = ic.getPlacement().getBounds();
        // RECT coords are x1,y1,x2,y2; for a placement at x=10, y=20 with width 30 and height 40
        // this writes "10,20,40,60".
        writer.write("<area shape=\"RECT\" coords=\"" + mapRect.x  + "," 
                        + mapRect.y  + "," 
                        + (mapRect.x + mapRect.width)  + "," 
                        + (mapRect.y + mapRect.height) 
                        +  "\" onMouseOver=\"document.body.style.cursor ='pointer'\""
                        + " onMouseOut=\"document.body.style.cursor ='default'\""
                        + " onClick=\"onSelectRowIndex(" + i++ + ")\"/>\n");
      }
    }       
    writer.write("</map>\n");
  }
}
