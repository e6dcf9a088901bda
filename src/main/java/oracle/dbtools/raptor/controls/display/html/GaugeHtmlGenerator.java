/*
 * Renders a gauge report as an image by building a display panel from the context's model and
 * refreshing its gauge UI with the context's binds and connection. When no errors occurred, it
 * exports the gauge as a 1000x333 PNG, stores it as a context resource named from the context id,
 * and writes an img tag pointing to that resource. Exceptions during export or writing go to the
 * context's error handler under the OTHER category. The fields carry state from generateHtml to
 * saveImage, so saveImage depends on generateHtml having set gauge and gaugeImageName.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Writer;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplaySimpleGuage;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dss.gauge.Gauge;

public class GaugeHtmlGenerator implements IHtmlGenerator
{
  private DisplayModel model;
  private DisplayPanel displayPanel;
  private Gauge gauge;
  private Writer writer;
  private String gaugeImageName;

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
    DisplaySimpleGuage mainUI = (DisplaySimpleGuage)this.displayPanel.getMainUI();
    // The error handler is set before refresh so that hasErrors below sees failures from this
    // refresh.
    mainUI.setErrorHandler( context.errorHandler() );
    mainUI.disableRefreshInTask();
    mainUI.appendBindMap(context.binds());
    mainUI.refresh( context.connection() );
    if (!context.errorHandler().hasErrors()) {
      gauge = mainUI.getGauge();
      // The name comes from the context id, spelled as in the code: id 5 gives "guage.5.png".
      gaugeImageName = "guage." + context.id() + ".png";
      try {
        saveImage(context);
        // The panel is closed after the image has been saved and before the tag is written.
        displayPanel.close();
        writer.write("<img src=\"" + context.resourcePath(gaugeImageName) + "\"/>\n");
      } catch (Exception e) {
        context.errorHandler().handleError(IErrorHandler.Category.OTHER, e);
      }

    }
  }
  
  /**
   * Exports the gauge at 1000x333 pixels into memory and registers the bytes under gaugeImageName.
   */
  private void saveImage(HtmlGenerationContext context) throws Exception {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    BufferedOutputStream bufferedStream = new BufferedOutputStream(byteStream);
    this.gauge.setImageSize( new Dimension( 1000, 333 ) );
    this.gauge.exportToPNG( bufferedStream );
    ByteArrayInputStream imageStream = new ByteArrayInputStream(byteStream.toByteArray());
    context.addResource(gaugeImageName, imageStream);
  }
}
