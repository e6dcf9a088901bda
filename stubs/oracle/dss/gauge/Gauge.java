// Stand-in for the maker's charting library (not used here): a plain Swing gauge that draws a metric as a bar between a minimum and a maximum, over its threshold bands.
package oracle.dss.gauge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class Gauge extends JComponent
{
  private int gaugeType;
  private Dimension imageSize;
  private double metric;
  private double minimum;
  private double maximum = 100;
  private final List<Double> thresholds = new ArrayList<>();
  private final Label topLabel = new Label();
  private final Label bottomLabel = new Label();
  private final Label metricLabel = new Label();
  private final Content tickLabel = new Content();
  private final Content tickMark = new Content();
  private final Indicator indicator = new Indicator();
  private final Background gaugeBackground = new Background();
  private final CommonGauge commonGauge = new CommonGauge();
  private final Threshold threshold = new Threshold();

  public Gauge()
  {
    setOpaque(true);
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(120, 16));
  }

  /**
   * One value per row: each row's point title says what it is, DST_METRIC, DST_MINIMUM, DST_MAXIMUM or
   * DST_THRESHOLD (as many as there are bands less one); the series and data titles only name them.
   */
  public void setGridData(Object[] pointTitles, Object[] seriesTitles, Object[] dataTitles, Object[][] data)
  {
    thresholds.clear();
    for (int i = 0; i < pointTitles.length && i < data.length; i++)
    {
      double v = data[i].length > 0 && data[i][0] instanceof Number ? ((Number) data[i][0]).doubleValue() : 0;
      switch (String.valueOf(pointTitles[i]))
      {
        case "DST_METRIC": metric = v; break;
        case "DST_MINIMUM": minimum = v; break;
        case "DST_MAXIMUM": maximum = v; break;
        default: thresholds.add(v); break;
      }
    }
    repaint();
  }

  /** 1: a status meter (a horizontal bar); the stand-in draws every type so. */
  public void setGaugeType(int type)
  {
    gaugeType = type;
  }

  public int getGaugeType()
  {
    return gaugeType;
  }

  public Label getTopLabel()
  {
    return topLabel;
  }

  public Label getBottomLabel()
  {
    return bottomLabel;
  }

  public Label getMetricLabel()
  {
    return metricLabel;
  }

  public Content getTickLabel()
  {
    return tickLabel;
  }

  public Content getTickMark()
  {
    return tickMark;
  }

  public Indicator getIndicator()
  {
    return indicator;
  }

  public Background getGaugeBackground()
  {
    return gaugeBackground;
  }

  public CommonGauge getCommonGauge()
  {
    return commonGauge;
  }

  public Threshold getThreshold()
  {
    return threshold;
  }

  public void setImageSize(Dimension size)
  {
    imageSize = size;
  }

  /** Writes the gauge at the image size (else its own size) as PNG. */
  public void exportToPNG(OutputStream out) throws IOException
  {
    Dimension size = imageSize != null ? imageSize : getWidth() > 0 ? getSize() : getPreferredSize();
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, size.width, size.height);
    draw(g, size.width, size.height);
    g.dispose();
    ImageIO.write(image, "png", out);
    out.flush();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    draw(g, getWidth(), getHeight());
  }

  private void draw(Graphics g, int w, int h)
  {
    double range = maximum > minimum ? maximum - minimum : 1;
    int x0 = 2;
    int width = Math.max(1, w - 4);
    // threshold bands: band i runs from the previous threshold (or the minimum) to the next (or the maximum)
    double from = minimum;
    for (int i = 0; i <= thresholds.size(); i++)
    {
      double to = i < thresholds.size() ? Math.min(maximum, thresholds.get(i)) : maximum;
      g.setColor(threshold.getFillColor(i));
      int a = x0 + (int) ((from - minimum) / range * width);
      int b = x0 + (int) ((to - minimum) / range * width);
      g.fillRect(a, 2, Math.max(0, b - a), h - 4);
      from = to;
    }
    double f = Math.max(0, Math.min(1, (metric - minimum) / range));
    g.setColor(indicator.getBarFillColor());
    g.fillRect(x0, h / 3, (int) (f * width), Math.max(1, h / 3));
  }

  /** A label's place (0: none). */
  public static class Label
  {
    private int position;

    public int getPosition()
    {
      return position;
    }

    public void setPosition(int position)
    {
      this.position = position;
    }
  }

  /** What tick labels or marks show (0: none). */
  public static class Content
  {
    private int content;

    public int getContent()
    {
      return content;
    }

    public void setContent(int content)
    {
      this.content = content;
    }
  }

  /** The bar that shows the metric. */
  public static class Indicator
  {
    private Color barFillColor = Color.BLACK;

    public Color getBarFillColor()
    {
      return barFillColor;
    }

    public void setBarFillColor(Color color)
    {
      barFillColor = color;
    }
  }

  /** The gauge's background and its fill. */
  public static class Background
  {
    private final SFX sfx = new SFX();

    public SFX getSFX()
    {
      return sfx;
    }
  }

  /** A fill effect: 1 solid. */
  public static class SFX
  {
    private int fillType;

    public int getFillType()
    {
      return fillType;
    }

    public void setFillType(int fillType)
    {
      this.fillType = fillType;
    }
  }

  /** The layout of a set of gauges. */
  public static class CommonGauge
  {
    private int gaugeSetAlignment;

    public int getGaugeSetAlignment()
    {
      return gaugeSetAlignment;
    }

    public void setGaugeSetAlignment(int alignment)
    {
      gaugeSetAlignment = alignment;
    }
  }

  /** The colours of the threshold bands, from the lowest (0) up. */
  public static class Threshold
  {
    private final List<Color> colors = new ArrayList<>(List.of(new Color(0xE0E0E0), new Color(0xC8C8C8), new Color(0xB0B0B0)));

    public Color getFillColor(int band)
    {
      return band < colors.size() ? colors.get(band) : Color.LIGHT_GRAY;
    }

    public void setFillColor(int band, Color color)
    {
      while (colors.size() <= band)
      {
        colors.add(Color.LIGHT_GRAY);
      }
      colors.set(band, color);
    }
  }
}
