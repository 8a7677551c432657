/*
 * Starts a local OarServer on port 18082 as the HTTPS proxy, then one peer that hosts nodes and
 * both schedulers. A pilot job is submitted for Lyon and polled for until the user-job scheduler
 * finds it by the service ZSWAP. User jobs are placed in the pilot and drawn in the Gantt chart,
 * and a DemoPilotJob must refuse a scheduled user job.
 */
package fr.inria.graal.sbam.scheduler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.AbstractBootstrap;
import fr.inria.graal.sbam.core.services.GanttChartViewerService;
import fr.inria.graal.sbam.scheduler.api.IPilotJobInfos;
import fr.inria.graal.sbam.scheduler.api.IPjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IScheduledUserJobInfos;
import fr.inria.graal.sbam.scheduler.api.IUjSchedulerHoster;
import fr.inria.graal.sbam.scheduler.api.IUserJobScheduler;

import java.util.List;

import oar.OarServer;

import org.jfree.chart.ChartPanel;
import org.jfree.data.gantt.TaskSeriesCollection;

import org.junit.Test;

/**
 * A pilot job reserved on Lyon through the OAR stand-in, found by the service it offers, and a
 * user job placed inside it, through the peers' own schedulers.
 */
public class SchedulingTest {

    @Test(timeout = 60000)
    public void pilotJobThenUserJobInsideIt() throws Exception {
        OarServer.main(new String[]{"18082"});
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "18082");
        System.setProperty("javax.net.ssl.trustStore", OarServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        AbstractBootstrap.parseConfiguration(new String[0]);
        AbstractBootstrap.loadIplServer();
        IPeer peer = FactoryPeer.createLocalPeer(FactoryPeer.PEERGROUP.NODEHOSTER,
                FactoryPeer.PEERGROUP.PJSCHEDULERHOSTER, FactoryPeer.PEERGROUP.UJSCHEDULERHOSTER);
        PilotJobScheduler pjs = (PilotJobScheduler) ((IPjSchedulerHoster) peer).getPilotJobScheduler();
        IUserJobScheduler ujs = ((IUjSchedulerHoster) peer).getUserJobScheduler();

        pjs.submitPilotJob(1, 4, 2, "00:30:00", "Lyon");
        List<IPilotJobInfos> pilots = ujs.getPilotJobInfos("ZSWAP");
        // Submission is not awaited, so the list is re-read every 100 ms until the pilot appears.
        // The 60 s timeout bounds the wait.
        while (pilots.isEmpty()) {
            Thread.sleep(100);
            pilots = ujs.getPilotJobInfos("ZSWAP");
        }
        IPilotJobInfos pilot = pilots.get(0);
        assertEquals(AbstractJob.JOBSTATE.RUNNING, pilot.getState());
        assertEquals(8, pilot.getResources().size());
        // 00:30:00 is 30 minutes, or 1800000 ms from start to end. The 00:15:00 user job below
        // gives 900000 ms.
        assertEquals(1800000, pilot.getEnd() - pilot.getStart());
        assertTrue(ujs.getPilotJobInfos("NOSUCHSERVICE").isEmpty());

        ujs.submitUserJob(1, 1, 2, "00:15:00", "sleep 60", pilot);
        while (pilot.getScheduledUserJobInfos().isEmpty()) {
            Thread.sleep(100);
            // pilot is re-read each round so the check sees the latest infos.
            pilot = ujs.getPilotJobInfos("ZSWAP").get(0);
        }
        IScheduledUserJobInfos userJob = pilot.getScheduledUserJobInfos().get(0);
        assertEquals(900000, userJob.getEnd() - userJob.getStart());
        // The user job must sit on resources of its pilot, and it must lower the pilot's available
        // surface at its start.
        assertTrue(pilot.getResources().containsAll(userJob.getResources()));
        assertTrue(pilot.getAvailableSurface(userJob.getStart()) < pilot.getSurface(userJob.getStart()));

        // a second user job on the same resources: the Gantt chart draws both in their rows
        ujs.submitUserJob(1, 1, 2, "00:15:00", "sleep 60", pilot);
        while (pilot.getScheduledUserJobInfos().size() < 2) {
            Thread.sleep(100);
            pilot = ujs.getPilotJobInfos("ZSWAP").get(0);
        }
        ujs.displayGantt("ZSWAP");
        TaskSeriesCollection chart = (TaskSeriesCollection) ((ChartPanel) GanttChartViewerService.getInstance().getContentPane())
                .getChart().getCategoryPlot().getDataset();
        for (String resource : userJob.getResources()) {
            // Rows of the User Jobs series are named as the pilot id, then #, then the resource.
            // Each resource of the first user job must carry two subtasks, one for each user job.
            assertEquals(2, chart.getSeries("User Jobs").get(pilot.getId() + "#" + resource).getSubtaskCount());
        }

        // Submitting an OAR user job into this DemoPilotJob must throw IllegalArgumentException.
        DemoPilotJob demo = new DemoPilotJob(pjs, 2, "00:30:00");
        pjs.submitPilotJob(demo);
        try {
            pjs.submitScheduledUserJob(1, 1, 1, "00:01:00", "sleep 60", demo);
            fail("a demo pilot job runs no OAR user job");
        } catch (IllegalArgumentException expected) {
        }
    }
}
