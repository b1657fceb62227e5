// Stand-in for the host's result view, written in Swing; molecule pictures are drawn with CDK.
package beldetia.marvin.plugin.gui;

import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.silent.AtomContainer;

/**
 * A panel showing a calculation result: a molecule with its text, a chart,
 * and a text area.
 */
public class ResultView extends JPanel {

    /**
     * The title.
     */
    private final String title;

    /**
     * The parts set so far, null where not set: the menu bar, the molecule
     * with its text, the chart and the text area.
     */
    private Component menuBar, molViewer, chart, textArea;

    /**
     * Creates the view.
     *
     * @param title the title
     */
    public ResultView(String title) {
        super(new BorderLayout());
        this.title = title;
    }

    /**
     * Returns the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the molecule shown at the top, with its text; a copy is drawn,
     * so the molecule keeps its properties.
     *
     * @param molecule the molecule
     * @param text the text shown beside it
     *
     * @throws IllegalStateException if the molecule cannot be drawn
     */
    public void setTopMolViewer(Molecule molecule, String text) {
        JPanel panel = new JPanel(new BorderLayout());
        try {
            panel.add(new JLabel(new ImageIcon(new DepictionGenerator().withAtomColors()
                .depict(new AtomContainer(molecule)).toImg())), BorderLayout.WEST);
        } catch (CDKException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        panel.add(textArea(text), BorderLayout.CENTER);
        molViewer = panel;
    }

    /**
     * Sets the text of the monospaced bottom text area.
     *
     * @param text the text
     */
    public void setBottomTextArea(String text) {
        JTextArea area = textArea(text);
        area.setRows(10);
        textArea = new JScrollPane(area);
    }

    /**
     * Sets a menu bar with File &gt; Close, which closes the window of the
     * view.
     */
    public void setMenu() {
        JMenuItem close = new JMenuItem("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window w = SwingUtilities.getWindowAncestor(ResultView.this);
                if (w != null)
                    w.dispose();
            }
        });
        JMenu file = new JMenu("File");
        file.add(close);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        menuBar = bar;
    }

    /**
     * Sets the chart.
     *
     * @param chart the chart module
     */
    public void setChart(MarvinModule chart) {
        this.chart = chart;
    }

    /**
     * Lays out what was set: the menu bar and the title, the molecule, the
     * chart, then the text area.
     */
    public void build() {
        removeAll();
        JPanel north = new JPanel(new BorderLayout());
        if (menuBar != null)
            north.add(menuBar, BorderLayout.NORTH);
        north.add(new JLabel(title), BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        JPanel center = new JPanel(new BorderLayout());
        if (molViewer != null)
            center.add(molViewer, BorderLayout.NORTH);
        if (chart != null)
            center.add(chart, BorderLayout.CENTER);
        add(center, BorderLayout.CENTER);
        if (textArea != null)
            add(textArea, BorderLayout.SOUTH);
        revalidate();
    }

    /**
     * Returns a read-only monospaced text area.
     *
     * @param text the text
     *
     * @return the text area
     */
    private static JTextArea textArea(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        return area;
    }
}
