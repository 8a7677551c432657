/*
 * Base for operations that spread over a tree of nodes and gather a result. Each pif carries an
 * identity made of a uuid and its initiating agent, hop counters, start and end times, a response
 * and a following flag with a leader, while subclasses supply the local work, the timeout handling
 * and how a child's result is merged. The static create builds any subclass by reflection, and
 * copy uses it to make a fresh instance that shares the uuid, so the copy equals its source.
 * Several subclasses read ownedBy in performLocalTreatment, so setOwnedBy has to come first.
 * getTargets gives the neighbours to forward to, and reduce folds in the pif carried by each
 * PropagatePifMessage.
 */
package fr.inria.graal.sbam.dlpt.impl.pif;

import fr.inria.graal.sbam.core.api.IAgentMessage;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.messages.PropagatePifMessage;
import fr.inria.graal.sbam.experiments.ILoggable;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract Pif, also a factory that builds pifs by reflection.
 *
 * @param <P> Pif type.
 */
public abstract class AbstractPif<P extends AbstractPif<P>> implements Serializable, ILoggable {

    private static final transient Logger logger = LoggerFactory.getLogger(AbstractPif.class);

    /**
     * Looks up the public constructor of cls that takes a single INodeRef and calls it with
     * agentInit; every concrete pif here declares such a constructor. Any reflective failure is
     * logged at SEVERE through java.util.logging and then turned into an
     * UnsupportedOperationException, so callers never get null back. This includes an exception
     * thrown inside the constructor, which arrives wrapped as InvocationTargetException.
     */
    public static <M extends AbstractPif<?>> M create(Class<M> cls, INodeRef agentInit) {
        logger.debug("Pif Factory.");
        try {
            Class[] partypes = new Class[]{INodeRef.class};
            Object[] arglist = new Object[]{agentInit};
            Constructor<M> ct = cls.getConstructor(partypes);
            M retobj = (M) ct.newInstance(arglist);
            return retobj;
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            java.util.logging.Logger.getLogger(AbstractPif.class.getName()).log(Level.SEVERE, null, ex);
        }
        throw new UnsupportedOperationException("Problem in Pif dyn construction,");
    }

    /**
     * Mutable holder for a PropagatePifMessage, created lazily per pif by
     * getFollowerResponseContainer; its field starts null.
     */
    public static class FollowerResponseContainer {

        public PropagatePifMessage followerResponse;

        public FollowerResponseContainer() {
        }
    }

    //uuid of the pif
    protected UUID uuid;
    //class of the pif
    protected final Class<P> pifClass;
    // inital agent of the pif
    protected final INodeRef agentInit;
    //start time of the pif
    protected long start;
    //end time of the pif
    protected long end;
    //number of physique hop done by this pif
    private int nbPhyHop = 0;
    //number of logical hop done by this pif
    private int nbLogHop = 0;
    //a label
    private String label = "";
    //response of the pif
    protected Object response;
    //node owning the pif
    protected transient LocalNode ownedBy;
    /**
     * Transient, so it is null after deserialization; getFollowerResponseContainer recreates it on
     * demand.
     */
    protected transient FollowerResponseContainer followerResponseContainer;
    /**
     * Stays null unless a subclass constructor sets it; every concrete pif here sets it to true or
     * false.
     */
    protected Boolean COLLABORATIVE;
    /**
     * Transient, unlike agentInit, so it is lost when the pif is serialized, and getTargets then
     * tries to remove null instead.
     */
    private transient INodeRef agentOrig;

    public Boolean isCollaborative() {
        return COLLABORATIVE;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
    private boolean following = false;
    private INodeRef leader;

    public INodeRef getLeader() {
        return leader;
    }

    public void setLeader(INodeRef leader) {
        this.leader = leader;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Each new instance gets a random uuid; copy overwrites it so that copies share the source's
     * identity.
     */
    public AbstractPif(Class<P> pifClass, INodeRef agentInit) {
        this.pifClass = pifClass;
        this.agentInit = agentInit;
        this.uuid = UUID.randomUUID();
           
    }

    public INodeRef getAgentInit() {
        return agentInit;
    }

    public LocalNode getOwnedBy() {
        return ownedBy;
    }

    public UUID getUuid() {
        return uuid;
    }

    public INodeRef getAgentOrig() {
        return agentOrig;
    }

    public void setAgentOrig(INodeRef agentOrig) {
        this.agentOrig = agentOrig;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setOwnedBy(LocalNode ownedBy) {
        this.ownedBy = ownedBy;
    }

    public int getNbLogHop() {
        return nbLogHop;
    }

    public int getNbPhyHop() {
        return nbPhyHop;
    }

    public int getNbFwd() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public void addLogHop(int nbLogHop) {
        this.nbLogHop += nbLogHop;
    }

    public void addPhyHop(int nbPhyHop) {
        this.nbPhyHop += nbPhyHop;
    }

    /**
     * Synchronized so that concurrent callers get the same container instead of each creating one.
     */
    public synchronized FollowerResponseContainer getFollowerResponseContainer() {
        if (followerResponseContainer == null) {
            followerResponseContainer = new FollowerResponseContainer();

        }
        return followerResponseContainer;
    }

    /**
     * Builds the forward list from the node's children, plus its parent when the parent reference
     * is not a null reference, then removes n, the initiating agent and agentOrig. List.remove
     * drops only the first equal element, so a neighbour listed twice stays once. Example:
     * children c1 and c2, parent p and agentOrig c1 give c2 and p.
     */
    public List<INodeRef> getTargets(LocalNode n) {
        List<INodeRef> targets = new ArrayList<INodeRef>(n.getChildren());
        if (!n.getParent().isNull()) {
            targets.add(n.getParent());
        }

        targets.remove(n);
        targets.remove(agentInit);
        targets.remove(agentOrig);

        return targets;
    }

    /**
     * With count false nothing is merged here. With count true the child's hop counts are added to
     * this pif's own, so logical 2 plus the child's 3 gives 5. A following child makes this pif
     * follow the child's leader, but a non-following child never clears following.
     */
    public void reduce(PropagatePifMessage m, boolean count) {
        if (count) {
            addLogHop(((AbstractPif) m.getPif()).nbLogHop);
            addPhyHop(((AbstractPif) m.getPif()).nbPhyHop);

            if (m.getPif().isFollowing()) {
                setFollowing(true);
                setLeader(m.getPif().getLeader());
            }
        }
    }

    /**
     * Called when a message sent for this pif timed out.
     *
     * @param m the timed out message
     */
    public abstract void timeout(IAgentMessage m);

    /**
     * Local work done by the node owning the pif.
     */
    public abstract void performLocalTreatment();

    /**
     * The copy keeps only pifClass, agentInit and uuid; counters, response, label, leader, ownedBy
     * and the other fields start at their defaults.
     */
    public P copy() {
        P pif = create(pifClass, agentInit);
        pif.uuid = this.uuid;
        return pif;
    }

    @Override
    public String toString() {
        return "Pif response....." + response + "\n"
                + "    uuid........." + this.uuid + "\n"
                + "    nbPhyHop....." + this.nbPhyHop + "\n"
                + "    nbLogHop....." + this.nbLogHop + "\n"
                + "    duration....." + (this.end - this.start) + "\n"
                + "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractPif<P> other = (AbstractPif<P>) obj;
        // Reference check first, then equals, so two null uuids count as equal.
        if (this.uuid != other.uuid && (this.uuid == null || !this.uuid.equals(other.uuid))) {
            return false;
        }
        if (this.agentInit != other.agentInit && (this.agentInit == null || !this.agentInit.equals(other.agentInit))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the same fields as equals. With uuid hash h and agentInit hash a the result is
        // 41*(41*7+h)+a = 11767+41h+a, in int arithmetic that may wrap.
        hash = 41 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
        hash = 41 * hash + (this.agentInit != null ? this.agentInit.hashCode() : 0);
        return hash;
    }
    
}
