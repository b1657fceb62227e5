// Stand-in for the host's progress monitor interface, with the members the calculation reports through.
package beldetia.marvin.util;

/**
 * A monitor of the progress of a long calculation.
 */
public interface MProgressMonitor {

    /**
     * Sets the number of steps.
     *
     * @param max the number of steps
     */
    void setMaximum(int max);

    /**
     * Sets the number of steps done.
     *
     * @param progress the number of steps done
     */
    void setProgress(int progress);
}
