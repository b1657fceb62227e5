// Stand-in for the host's progress dialog, on javax.swing.ProgressMonitor.
package beldetia.marvin.swing;

import beldetia.marvin.util.MProgressMonitor;

import java.awt.Component;
import javax.swing.ProgressMonitor;

/**
 * A progress monitor shown as a dialog.
 */
public class MDialogProgressMonitor implements MProgressMonitor {

    /**
     * The Swing progress monitor showing the dialog.
     */
    private final ProgressMonitor monitor;

    /**
     * Creates the monitor for a component.
     *
     * @param parent the component the dialog belongs to, may be null
     * @param title the message of the dialog
     */
    public MDialogProgressMonitor(Component parent, String title) {
        monitor = new ProgressMonitor(parent, title, null, 0, 100);
    }

    /**
     * Sets the number of steps.
     *
     * @param max the number of steps
     */
    public void setMaximum(int max) {
        monitor.setMaximum(max);
    }

    /**
     * Sets the number of steps done; the dialog closes at the maximum.
     *
     * @param progress the number of steps done
     */
    public void setProgress(int progress) {
        monitor.setProgress(progress);
    }
}
