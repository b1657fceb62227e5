// Stand-in for the host's molecule editor panel; only its type is used.
package beldetia.marvin.common.swing;

import javax.swing.JPanel;

/**
 * The molecule editor panel of the host.
 */
public class MolPanel extends JPanel {
}
