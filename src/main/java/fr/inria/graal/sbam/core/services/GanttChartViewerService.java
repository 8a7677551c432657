/*
 * Singleton Swing frame that shows a JFreeChart Gantt chart of pilot jobs and the user jobs
 * scheduled in them. Each setDataset call shows the frame, empties the shared collection and
 * refills it with two series, "Pilot Jobs" and "User Jobs", whose rows are named id#resource. The
 * dataset, chart and panel are field initialisers that run before the constructor body, which then
 * sizes, packs and places the frame.
 */
package fr.inria.graal.sbam.core.services;

import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;

import java.awt.Dimension;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

public class GanttChartViewerService extends ApplicationFrame {

    private static GanttChartViewerService INSTANCE = null;
    /**
     * The chart is bound to this one collection at creation. setDataset changes the collection in
     * place and does not build a new chart.
     */
    final IntervalCategoryDataset dataset = new TaskSeriesCollection();
    JFreeChart chart = ChartFactory.createGanttChart(null, "Resources", "Time", dataset, true, true, false);
    final ChartPanel chartPanel = new ChartPanel(chart);

    private GanttChartViewerService() {
        super("GanttChart viewer");
        this.chartPanel.setPreferredSize(new Dimension(600, 450));
        setContentPane(this.chartPanel);
        this.pack();
        RefineryUtilities.positionFrameRandomly(this);
    }

    public static synchronized GanttChartViewerService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GanttChartViewerService();
        }
        return INSTANCE;
    }

    public void showFrame() {
        this.setVisible(true);
    }

    /**
     * Standalone entry point that opens the frame with an empty chart.
     */
    public static void main(String[] args) {
        GanttChartViewerService.getInstance().showFrame();
    }

    /**
     * Example: pilot job p1 on resources r1 and r2 gives pilot rows p1#r1 and p1#r2. A first user
     * job on r1 adds task p1#r1 to the user series with a matching subtask. A second user job on
     * r1 adds another subtask under that same task, whose own period stays that of the first user
     * job.
     */
    public void setDataset(List<IPilotJobInfos> l, String service) {
        this.showFrame();
        ((TaskSeriesCollection) dataset).removeAll();
        chart.setTitle("Sub-Pj Gantt Chart for service " + service);
        TaskSeries pjs = new TaskSeries("Pilot Jobs");
        TaskSeries ujs = new TaskSeries("User Jobs");
        for (IPilotJobInfos pji : l) {
            for (String s : pji.getResources()) {
                pjs.add(new Task(pji.getId()+"#"+s, new SimpleTimePeriod(pji.getStart(),pji.getEnd())));
            }
            for (IScheduledUserJobInfos uji : pji.getScheduledUserJobInfos()) {
                for (String s2 : uji.getResources()) {
                    // User-job tasks use the same id#resource naming so they share rows with
                    // their pilot job; the user jobs of one resource are subtasks of its task.
                    String name = pji.getId()+"#"+s2;
                    SimpleTimePeriod period = new SimpleTimePeriod(uji.getStart(),uji.getEnd());
                    Task t = ujs.get(name);
                    if (t == null) {
                        t = new Task(name, period);
                        ujs.add(t);
                    }
                    t.addSubtask(new Task(name, period));
                }
            }
        }
        ((TaskSeriesCollection) dataset).add(pjs);
        ((TaskSeriesCollection) dataset).add(ujs);
    }
}
