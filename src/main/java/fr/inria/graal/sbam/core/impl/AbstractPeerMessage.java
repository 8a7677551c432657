/*
 * Base for every message exchanged between peers. It fixes a random UUID and a start time at
 * creation and carries sender and receiver peers, hop and forward counters, acknowledgement flags,
 * a response slot and a timeout. It can be written to or rebuilt from XStream XML. The transient
 * localPeer is the peer currently handling the message. It must be set before send, which hands
 * the message to that peer's asynchronous sending, and it is lost when the message is serialized.
 */
package fr.inria.graal.sbam.core.impl;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.inria.graal.sbam.core.api.IPeer;
import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.services.XstreamAsService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * When implementing the sender, it must be always a local peer As for the
 * receiver, it can be either a local or a proxy peer
 */
public abstract class AbstractPeerMessage implements IPeerMessage {

    /**
     * To uniquely identifie the message, keeps this variable untouched.
     */
    private final UUID msgUuid;

    /**
     * nb message forwarded
     */
    //TODO used?
    private int nbFwd;

    /**
     * nb edge walked through
     */
    //TODO used?
    private int nbPhyHop;

    /**
     * nb edge walked through
     */
    //TODO used?
    private int nbLogHop;

    /**
     * Defined by sender. The Sender may responsible to make this address
     * reachable.
     */
    protected IPeerRef senderPeer = null;//TODO analaysr VisitationQuery ajoute la référence du receiver. Pourquoi? et mettre à jour la doc

    /*
     * Defined by the sender. Sender can be distant peer, or local peer.
     */
    protected IPeerRef receiverPeer = null;

    /**
     * set when messageIsBeingProcessed in hop while traveling in the mesh.
     *
     */
    //TODO how to connect to the local peer?
    protected transient IPeer localPeer;

    /**
     * set at replicationAdminPeerProcess.forwardMessage()
     * - messager - sbam
     */
    private transient boolean forwarded;
    /**
     * Unlike forwarded, this flag is serialized and restored by copyState.
     */
    private boolean acked;

    /**
     * Filled through setResponse and copied when a message is rebuilt from XML.
     */
    protected Object response;

    /**
     * Wall-clock milliseconds: start is taken in the constructor, end stays 0 until setEnd, and
     * AbstractAgentMessage prints end minus start.
     */
    protected long start;
    protected long end;
    /*
     * null is no wainting, Long.MAX_VALUE no timeout defined.
     */
    protected Long timeout = 0L;
    
    /**
     * Holds the needTowaitAResponse value passed to setNeedToBeAck and survives serialization.
     */
    private boolean needToBeAck;

    public AbstractPeerMessage() {
        // A fresh UUID per construction; only the parsing constructors can produce a message
        // sharing another message's UUID.
        msgUuid = UUID.randomUUID();

        start = System.currentTimeMillis();

        nbFwd = 0;
        nbLogHop = 0;
        nbPhyHop = 0;
    }

    @Override
    public void setNeedToBeAck(boolean needTowaitAResponse) {
        this.needToBeAck = needTowaitAResponse;
    }

    @Override
    public boolean needToBeAck() {
        return needToBeAck;
    }

    @Override
    public Long getTimeout() {
        return timeout;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object value) {
        response = value;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    /**
     * The receiver always local when arriving/travelling or the function has
     * moved from a local peer.
     *
     * @param receiver
     */
    public final void setReceiverPeer(IPeerRef receiver) {
        this.receiverPeer = receiver;
    }

    public void setLocalPeer(IPeer localPeer) {
        this.localPeer = localPeer;
    }

    /*
     * Object serialized by XSTREAM.
     */
    public AbstractPeerMessage(String serialization) {//TODO else
        // The XML must decode to an AbstractPeerMessage or the cast throws; every persisted field
        // is copied, while the transient localPeer and forwarded keep their defaults.
        AbstractPeerMessage parsed = (AbstractPeerMessage) XstreamAsService.getInstance().fromXML(serialization);
        msgUuid = parsed.getMsgUuid();
        nbFwd = parsed.getNbFwd();
        setReceiverPeer(parsed.getReceiverPeer());
        setSenderPeer(parsed.getSenderPeer());
        copyState(parsed);
    }

    public AbstractPeerMessage(File file) throws FileNotFoundException {
        // Same as the String constructor but reads from a file; a missing file surfaces as
        // FileNotFoundException.
        AbstractPeerMessage parsed = (AbstractPeerMessage) XstreamAsService.getInstance().fromXML(new FileReader(file));
        msgUuid = parsed.getMsgUuid();
        nbFwd = parsed.getNbFwd();
        setReceiverPeer(parsed.getReceiverPeer());
        setSenderPeer(parsed.getSenderPeer());
        copyState(parsed);
    }

    /**
     * Shared by both parsing constructors for the fields without setters; the UUID, nbFwd and peer
     * references are copied by the callers.
     */
    private void copyState(AbstractPeerMessage parsed) {
        nbPhyHop = parsed.nbPhyHop;
        nbLogHop = parsed.nbLogHop;
        acked = parsed.acked;
        response = parsed.response;
        start = parsed.start;
        end = parsed.end;
        timeout = parsed.timeout;
        needToBeAck = parsed.needToBeAck;
    }

    @Override
    public UUID getMsgUuid() {
        return msgUuid;
    }

    public IPeerRef getSenderPeer() {
        return senderPeer;
    }

    final public void setSenderPeer(IPeerRef sender) {
        this.senderPeer = sender;
    }

    //TODO AbstractPeerMessage AND IPeerRef SHOULD BE GENERATED TO AVOID
    //TO CALL STATICALLY BEAN.preprocess()
    public IPeerRef getReceiverPeer() {//return local (sender) or remote peer (local when processing)
        return receiverPeer;
    }

    @Override
    public String serialize() {
        // Builds a new XStream with DomDriver on each call; the transient localPeer and forwarded
        // fields are left out of the XML.
        return new XStream(new DomDriver()).toXML(this);
    }

    @Override
    public void serialize(File file) throws IOException {
        //TODO clear up wrong cases to debug
        try (FileWriter writer = new FileWriter(file)) {
            // try-with-resources closes the writer even when writing fails; IO errors propagate to
            // the caller.
            new XStream(new DomDriver()).toXML(this, writer);
        }
    }

    /**
     * The counters start at 0 and are carried over on deserialization; this class never increments
     * them itself.
     */
    public void increasePhyHop() {
        nbPhyHop++;
    }

    public void increaseLogHop() {
        nbLogHop++;
    }

    public void increaseNbFwd() {
        nbFwd++;
    }

    public int getNbFwd() {
        return nbFwd;
    }

    public int getNbLogHop() {
        return nbLogHop;
    }

    public int getNbPhyHop() {
        return nbPhyHop;
    }

    @Override
  //TODO peer separate this behavior from price function actor in remote peer mesh access
    public void send() {
        // localPeer must be set first, otherwise this throws NullPointerException; the
        // two-argument overload is used, so no fail-fast flag is passed.
        localPeer.sendAsyncMessage(receiverPeer, this);
    }
}
