package beldetia.marvin.calculations;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.CalculatorPluginDisplay;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.util.ArrayList;

/**
 * The display for the isoelectric point plugin.
 */
public class IsoelectricPointPluginDisplay extends CalculatorPluginDisplay {

    /**
     * An ArrayList storing the charge distribution result arrays.
     */
    private ArrayList chargeDistributions = null;

    /**
     * Returns a {@link MDialogProgressMonitor} displaying a dialog titled
     * "Isoelectric point" for the specified component.
     *
     * @param component the component
     * @return the progress monitor
     */
    public MProgressMonitor getProgressMonitor(Component component) {
        return new MDialogProgressMonitor(component, "Isoelectric point");
    }

    /**
     * Removes the last element of the result molecule list by
     * calling {@link CalculatorPluginDisplay#pop()}, and the last
     * stored charge distribution.
     */
    @Override
    public void pop() {
        // The last charge distribution is removed as well, so the two lists stay aligned after
        // pop.
        super.pop();
        if (chargeDistributions != null &&
            chargeDistributions.size() > 0)
            chargeDistributions.remove(chargeDistributions.size() - 1);
    }

    /**
     * The {@link CalculatorPluginDisplay result molecule list} and
     * {@link #chargeDistributions} are cleared.
     */
    @Override
    public void clear() {
        super.clear();
        if (chargeDistributions != null)
            chargeDistributions.clear();
    }

    /**
     * If the calculation result molecule is not null, then it is stored
     * in the result molecule list, and the charge
     * distribution is stored in {@link #chargeDistributions}
     * by calling the {@link IsoelectricPointPlugin#getChargeDistribution()}
     * method.
     *
     * @throws PluginException if the result molecule cannot be retrieved
     */
    public void store() throws PluginException {
        IsoelectricPointPlugin plugin = (IsoelectricPointPlugin)getPlugin();
        Molecule molecule = plugin.getResultMolecule();
        // Both lists grow together, only when a result molecule exists, so index i in each list
        // refers to the same calculation.
        if(molecule != null) {
            if(resultMolList == null)
                resultMolList = new ArrayList();
            resultMolList.add(molecule);

            if (chargeDistributions == null)
                chargeDistributions = new ArrayList();
            // Only the charge array is kept per calculation. The table takes its pH axis from the
            // plugin's current pHs, so all stored results are assumed to share one pH grid.
            chargeDistributions.add(plugin.getChargeDistribution());
        }
    }

    /**
     * If the plugin is not {@link IsoelectricPointPlugin#isChargeCalc()
     * charge calculator}, then
     * {@link CalculatorPluginDisplay#getResultComponent()} is called.
     * Otherwise, a {@link ResultView} containing the table of the charge
     * distribution for all the calculations, and a {@link MarvinModule chart}
     * with the result molecules is returned. If there are no result
     * molecules, null is returned.
     *
     * @return the result component
     *
     * @throws PluginException thrown when a result molecule cannot be
     * retrieved from the CalculatorPlugin.
     */
    @Override
    public Component getResultComponent()
           throws PluginException {

        IsoelectricPointPlugin plugin =
            (IsoelectricPointPlugin) getPlugin();
        // Outside charge-distribution mode, the generic display is used.
        if (! plugin.isChargeCalc())
            return super.getResultComponent();

        // Returns null when nothing has been stored yet.
        if (resultMolList == null || resultMolList.isEmpty())
            return null;

        ResultView view =
            createResultView("Isoelectric Point",
                             (parent instanceof MolPanel) ?
                                 (MolPanel) parent : null);

        int n = resultMolList.size();
        String top = "| pH";
        // Header example: with n=1 it is "| pH| chg", and with n=3 it is "| pH|chg1|chg2|chg3".
        if (n == 1)
            top += "| chg";
        else
            for (int i = 1; i <= n; i ++)
                top += "|chg" + i;

        // Each row of charges is one stored calculation, in the same order as resultMolList.
        double[][] charges = new double[chargeDistributions.size()][];
        chargeDistributions.toArray(charges);
        String[] labels = getLabels(plugin.getpHs());

        Molecule molecule = (Molecule)resultMolList.get(0);
        String propertyText = getPropertyText(molecule);
        view.setTopMolViewer(molecule, propertyText);

        view.setBottomTextArea(getTableText(top, labels, charges));

        view.setMenu();
        MarvinModule chart = MarvinModule.load("MChart", null);
        // The chart is optional. If it cannot be loaded, the view is still built with the molecule
        // and the table.
        if (chart != null) {
            chart.modfunc(new Object[] {"setTitle", "Charge"});
            chart.modfunc(new Object[] {"setSampleLabels", labels});
            chart.modfunc(new Object[] {"setSampleValues", charges});
            chart.modfunc(new Object[] {"setRange",
                                        new double[] {Double.POSITIVE_INFINITY,
                                                      Double.NEGATIVE_INFINITY}});

            // A legend is added only when there are several curves, one molecule image and
            // property text per calculation.
            if (n > 1) {
                Molecule[] molecules = new Molecule[n];
                resultMolList.toArray(molecules);
                chart.modfunc(new Object[] {"setLegendImages", molecules});
                String[] legendTexts = new String[n];
                // Reuses the text already computed for the first molecule.
                legendTexts[0] = propertyText;
                for (int i = 1; i < n; i ++)
                    legendTexts[i] = getPropertyText(molecules[i]);
                chart.modfunc(new Object[] {"setLegendTexts", legendTexts});

                chart.modfunc(new Object[] {"setSampleHighlightOn", new Boolean(false)});
            }

            view.setChart(chart);
        } else
            System.err.println("Could not load chart.jar.");

        view.build();
        return view;
    }
}
