/*
 * Singleton that takes over the output of a started Process. addProc starts two threads: one
 * copies the process's standard output to System.out line by line, and the other copies its
 * standard error to System.err. Reading both pipes concurrently keeps the child from blocking on a
 * full pipe. Each thread ends at end of stream or on a read error, which is logged.
 */
package fr.inria.graal.sbam.core.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessManagerService {

    private static ProcessManagerService INSTANCE = null;

    public final static synchronized ProcessManagerService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProcessManagerService();
        }
        return INSTANCE;
    }

    /**
     * Returns at once; the caller remains responsible for waiting on or destroying the process.
     */
    public void addProc(final Process p) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader buffrdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String data;
                    while ((data = buffrdr.readLine()) != null) {
                        System.out.println(data);
                    }

                } catch (IOException ex) {
                    Logger.getLogger(ProcessManagerService.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader buffrdr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                    String data;
                    while ((data = buffrdr.readLine()) != null) {
                        System.err.println(data);
                    }

                } catch (IOException ex) {
                    Logger.getLogger(ProcessManagerService.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();
    }
}
