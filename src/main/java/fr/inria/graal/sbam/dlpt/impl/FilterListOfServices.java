/*
 * Agent message that carries a list of services and a count. When processed at the receiver, it
 * asks the insertion flooder service for a random subset of the list and keeps that subset for the
 * sender to read.
 */
package fr.inria.graal.sbam.dlpt.impl;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.AbstractAgentMessage;
import fr.inria.graal.sbam.core.services.InsertionFlooderService;

import java.util.List;

public class FilterListOfServices extends AbstractAgentMessage {
    protected int nbPull;
    private List<String> services;    

    /**
     * Null until processMessage has run.
     */
    private List<String> filteredServices ;
    
    public FilterListOfServices(IAgentRef senderAgent, IAgentRef receiverAgent, List<String> services, int nbPull) {
        super(senderAgent, receiverAgent);
        this.services = services;
        this.nbPull = nbPull;       
    }

    public List<String> getFilteredServices() {
        return filteredServices;
    }



    @Override
    public void processMessage() {
        super.processMessage();
        filteredServices = InsertionFlooderService.getInstance().getRandomSubSetServices(services, nbPull);
    }
}
