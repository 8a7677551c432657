/*
 * Tracks the latest state of each observed vertex and plots, over time, how many are unstable
 * against how many are in any other state, as a stacked area chart in one application window.
 * addToModel and removeFromModel change the shared map under the instance lock and then call
 * updateView. updateView counts the map, appends one point per series at the elapsed time and
 * shows the frame. getInstance builds the window lazily on its first call.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.observation.VerticeObservable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.statistics.DefaultMultiValueCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

public class StabCurveViewerService extends ApplicationFrame  {
    /** Singleton design pattern. */
    private static StabCurveViewerService INSTANCE = null;
    
    final DefaultMultiValueCategoryDataset dataset = new DefaultMultiValueCategoryDataset();
    final List<Integer> stable = new ArrayList<Integer>();
    final List<Integer> unstable = new ArrayList<Integer>();
    JFreeChart chart;
    final ChartPanel chartPanel;
    /**
     * Keys are reference strings of observables; values are their last stored non-DOWN state.
     */
    private Map<String, DelegatedHackObservable.STATE> model = new HashMap<String, DelegatedHackObservable.STATE>();
    long t_0;

    public synchronized void removeFromModel(VerticeObservable o) {
        model.remove(o.toString());
        updateView();
    }

    public synchronized void addToModel(VerticeObservable o) {
        // A DOWN state is not stored, and an entry already in the map stays until removeFromModel
        // is called for it.
        if(!o.getState().equals(DelegatedHackObservable.STATE.DOWN)) {
            model.put(o.getReference().toString(), o.getState());
            updateView();
        }
    }

    public void updateView() {
        long t_i = System.currentTimeMillis();
        // Zero means no point has been plotted yet, so the first update becomes the origin and is
        // plotted at time 0.
        if(t_0==0)
            t_0 = t_i;
        int nbStable = 0;
        int nbUnstable = 0;
        // Every state other than UNSTABLE counts as stable; for example, two UNSTABLE entries and
        // one other give stable 1 and unstable 2.
        for(DelegatedHackObservable.STATE s : model.values()) {
            if(s.equals(DelegatedHackObservable.STATE.UNSTABLE))
                nbUnstable++;
            else
                nbStable++;
        }
        // Elapsed milliseconds since the first update, used as the column key shared by both
        // series.
        long t = t_i - t_0;
        List l = new ArrayList();
        l.add(nbStable);
        List l2 = new ArrayList();
        l2.add(nbUnstable);
        // Each series gets a one-element list under row key stable or unstable, and the chart
        // stacks the two per time column.
        dataset.add(l, "stable", t);
        dataset.add(l2, "unstable", t);

        showFrame();
    }

    private StabCurveViewerService() {
        super("Global stability viewer");
        final NumberAxis xAxis = new NumberAxis("time (s.)");
        xAxis.setAutoRangeIncludesZero(false);
        final NumberAxis yAxis = new NumberAxis("p");
        yAxis.setAutoRangeIncludesZero(false);
        final StandardXYItemRenderer renderer = new StandardXYItemRenderer();
        
        chart = ChartFactory.createStackedAreaChart("Global stability evolution",  // chart title
                "time (s.)",                   // x axis label
                "p",                   // y axis label
                dataset,                  // data
                PlotOrientation.VERTICAL,
                true,                     // include legend
                true,                     // tooltips
                false                     // urls
        );
        chartPanel = new ChartPanel(chart);
 
        chartPanel.setPreferredSize(new Dimension(600, 450));
        setContentPane(chartPanel);
 
        this.pack();
        RefineryUtilities.positionFrameRandomly(this);
    }

    /**
     * Synchronized so that concurrent first calls build only one frame.
     */
    public static synchronized StabCurveViewerService getInstance() {
        if(INSTANCE==null) {
            INSTANCE = new StabCurveViewerService();
        }
        return INSTANCE;
    }

    public void showFrame() {
        setVisible(true);
    }

    public static void main(String[] args) {
        StabCurveViewerService appFrame = StabCurveViewerService.getInstance();
        appFrame.pack();
        RefineryUtilities.centerFrameOnScreen(appFrame);
        appFrame.setVisible(true);
    }

}
