// Stand-in for the host's chart module: a plain line chart in Swing.
package beldetia.marvin.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A line chart of one or more curves over labelled samples.
 */
public class MChart extends MarvinModule {

    /**
     * The curve colours, used in turn.
     */
    private static final Color[] COLORS = {Color.BLUE, Color.RED,
        new Color(0, 128, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN, Color.GRAY};

    /**
     * The margin around the plot area in pixels.
     */
    private static final int MARGIN = 40;

    /**
     * The title.
     */
    private String title = "";

    /**
     * The sample labels on the x axis.
     */
    private String[] labels = new String[0];

    /**
     * The curves, one a row.
     */
    private double[][] values = new double[0][];

    /**
     * The y range, {min, max}; min &gt; max means fit the data.
     */
    private double[] range = {1, 0};

    /**
     * The legend texts, one a curve, null if there is no legend.
     */
    private String[] legendTexts = null;

    /**
     * Creates an empty chart.
     */
    public MChart() {
        setPreferredSize(new Dimension(500, 300));
        setBackground(Color.WHITE);
    }

    /**
     * Calls the chart function named by <code>args[0]</code> with the
     * value <code>args[1]</code>; <code>setLegendImages</code> and
     * <code>setSampleHighlightOn</code> are ignored.
     *
     * @param args the function name, then its value
     */
    public void modfunc(Object[] args) {
        String f = (String) args[0];
        if ("setTitle".equals(f))
            title = (String) args[1];
        else if ("setSampleLabels".equals(f))
            labels = (String[]) args[1];
        else if ("setSampleValues".equals(f))
            values = (double[][]) args[1];
        else if ("setRange".equals(f))
            range = (double[]) args[1];
        else if ("setLegendTexts".equals(f))
            legendTexts = (String[]) args[1];
        repaint();
    }

    /**
     * Draws the title, the axes with their labels, the curves and the legend.
     *
     * @param g the graphics
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double min = range[0], max = range[1];
        if (min > max) {
            min = Double.POSITIVE_INFINITY;
            max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < values.length; i ++)
                for (int j = 0; j < values[i].length; j ++) {
                    min = Math.min(min, values[i][j]);
                    max = Math.max(max, values[i][j]);
                }
        }
        if (!(min < max)) {
            double middle = (min == max) ? min : 0;
            min = middle - 1;
            max = middle + 1;
        }
        int w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN;
        int n = labels.length;
        double dx = (double) w / Math.max(1, n - 1);
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.BLACK);
        g.drawString(title, MARGIN, MARGIN / 2);
        g.drawLine(MARGIN, MARGIN, MARGIN, MARGIN + h);
        g.drawLine(MARGIN, MARGIN + h, MARGIN + w, MARGIN + h);
        g.drawString(String.format("%.1f", max), 2, MARGIN + fm.getAscent() / 2);
        g.drawString(String.format("%.1f", min), 2, MARGIN + h);
        int every = Math.max(1, n * fm.stringWidth("00.00") / Math.max(1, w) + 1);
        for (int j = 0; j < n; j += every)
            g.drawString(labels[j], MARGIN + (int) (j * dx), MARGIN + h + fm.getHeight());
        for (int i = 0; i < values.length; i ++) {
            int m = values[i].length;
            int[] xs = new int[m], ys = new int[m];
            for (int j = 0; j < m; j ++) {
                xs[j] = MARGIN + (int) (j * dx);
                ys[j] = MARGIN + (int) Math.round((max - values[i][j]) / (max - min) * h);
            }
            g.setColor(COLORS[i % COLORS.length]);
            g.drawPolyline(xs, ys, m);
            if (legendTexts != null && i < legendTexts.length) {
                int ly = MARGIN + (i + 1) * fm.getHeight();
                g.fillRect(MARGIN + w - 150, ly - fm.getAscent() / 2, 10, 4);
                g.drawString(legendTexts[i].replace('\n', ' '), MARGIN + w - 135, ly);
            }
        }
    }
}
