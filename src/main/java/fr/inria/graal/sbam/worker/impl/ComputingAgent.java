/*
 * Local agent registered with the pilot job scheduler class. On creation it takes its service list
 * from the insertion flooder singleton, builds four resource names, and sets fixed start and end
 * values.
 */
package fr.inria.graal.sbam.worker.impl;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.impl.AbstractLocalAgent;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;
import fr.inria.graal.sbam.scheduler.impl.PilotJobScheduler;

import java.util.ArrayList;
import java.util.List;

public class ComputingAgent extends AbstractLocalAgent {

    private final List<String> services;
    private final transient List<String> resources= new ArrayList<>();
	protected transient long start;
	protected transient long end;
   
    
    public ComputingAgent(IPeer host) {
        super(host, PilotJobScheduler.class);
        this.services = InsertionFlooderService.getInstance().getSubSetBlasServices();
        for (int i = 0; i < 4; i++) {
            
			// Produces r0#<uuid> through r3#<uuid>, using the uuid as left by the superclass
			// constructor, so agents with different UUIDs get distinct names.
			resources.add("r" +  i + "#" + this.uuid.toString() );
		}
        this.start = 10;
        this.end = 15;
    }

    

}
