/*
 * Connects a local sbam peer to an Ibis network. start creates the Ibis instance tagged with the
 * peer groups, a "dlpt" receive port whose upcalls hand each incoming object to
 * processPeerMessage, and a fixed pool of send ports. push either hands a message straight to
 * local processing or writes it over a pooled send port. Each pooled port is bound to one receiver
 * at a time, and the pool is kept in most-recently-used order. Failed sends are acked back to the
 * sender with an exception response. Receivers whose port threw an IOException are blacklisted.
 */
package fr.inria.graal.sbam.core.impl;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.api.IPeerProcess;
import fr.inria.graal.sbam.core.api.IPeerRef;
import fr.inria.graal.sbam.core.messages.AskForNewPeerMessage;
import fr.inria.graal.sbam.core.messages.AskForNewPeersMessage;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.RNGService;
import fr.inria.graal.sbam.experiments.ExperimentLogger;

import ibis.ipl.ConnectionFailedException;
import ibis.ipl.Ibis;
import ibis.ipl.IbisCapabilities;
import ibis.ipl.IbisCreationFailedException;
import ibis.ipl.IbisFactory;
import ibis.ipl.IbisIdentifier;
import ibis.ipl.MessageUpcall;
import ibis.ipl.PortType;
import ibis.ipl.ReadMessage;
import ibis.ipl.ReceivePort;
import ibis.ipl.SendPort;
import ibis.ipl.WriteMessage;
import ibis.ipl.registry.Registry;
import ibis.ipl.registry.central.Member;
import ibis.ipl.registry.central.MemberSet;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A peer facade is necessary to be in sbam. Without it, only
 * Ibis peers processes (aka IplPeerProcess) could interact with
 * the prototype.
 *
 */
public class IplPeer extends AbstractLocalPeer implements MessageUpcall {

    final static  transient Logger logger = LoggerFactory.getLogger(IplPeer.class);

    /**
     * Shared by the receive port and every send port: reliable, object-serialized, many senders
     * into one receiver, with delivery by upcall.
     */
    public static transient PortType requestPortType = new PortType("communication.reliable",
            "receive.autoupcalls", "serialization.object",  "connection.manytoone");
    /**
     * Strict elections are what getSpecialPeer relies on through registry().elect.
     */
    public static transient IbisCapabilities ibisCapabilities = new IbisCapabilities("elections.strict");
    protected transient Ibis ibis;
    /**
     * Built from the peer groups in the constructor and given to createIbis, so other peers'
     * getRandomPeerHack can filter members on it.
     */
    protected transient String tag = null;
    protected transient ReceivePort receiver;


    /**
     * Network sends and purely local deliveries are counted in push, network receipts in upcall.
     */
    private  transient long nbSendIplMsgs = 0;
    private  transient long nbSendPurLogicalMsgs = 0;
    private  transient long nbRcvIplMsgs = 0;

    public long getNbRcvIplMsgs() {
        return nbRcvIplMsgs;
    }

    public long getNbSendIplMsgs() {
        return nbSendIplMsgs;
    }

    public long getNbSendPurLogicalMsgs() {
        return nbSendPurLogicalMsgs;
    }


    public String getTag() {
        return tag;
    }
 
    
    /**
     * Ibis calls this for each message on the receive port. The object is read and finish() is
     * called before processPeerMessage, so the port can deliver further messages while this one is
     * handled. The counter rises only after a successful read, and read or cast failures are just
     * logged, so that message is dropped.
     */
    @Override
     public void upcall(ReadMessage readMessage) {
         IPeerMessage m;
        try {
            
            m = (IPeerMessage)readMessage.readObject();
            nbRcvIplMsgs++;
            
            if(PfConfigService.getInstance().logRcvIplMsgs){
                logRcvIplMsgs(m.getSenderPeer(), m);
            }
            readMessage.finish();
            processPeerMessage(m);
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassCastException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Throwable ex) {
            logger.error("Catching any Throwable in an upcall");
            ex.printStackTrace();
        }
    }

    
    /**
     * Every peer electing the same speciality string gets the same winner from the Ibis registry,
     * so the string works as a role key. An I/O failure becomes ElectionSbamException.
     */
    @Override
    public IPeerRef getSpecialPeer(String speciality) throws ElectionSbamException {
        try {
            return new IplPeerRef(ibis.registry().elect(speciality));
        } catch (IOException ex) {
            logger.error("Problem electing " + speciality + " (from " + this
                    + ").");
            throw new ElectionSbamException("Problem electing " + speciality
                    + " (from " + this + ").");
        }
    }
    
    
    /**
     * getDeclaredField searches only obj's own class, not its superclasses. Any reflection failure
     * is logged and null is returned.
     */
    static Object getPrivateField (Object obj, String fieldname) {
            Field privateField;

            Class clazz = obj.getClass();
            try {
                privateField = clazz.getDeclaredField(fieldname);
                privateField.setAccessible(true);
                return privateField.get(obj);
            } catch (IllegalArgumentException ex) {
                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchFieldException ex) {
                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
    }
    

    /**
     * Reads the registry's private "pool" and its "members" set, so it depends on the central
     * registry's internals. Members whose tag lacks the group filter are dropped, size is clamped,
     * and size members are drawn without replacement. Example: 5 members, 2 matching, size 3 gives
     * a warning, size becomes 2, and both matches come back in random order.
     */
    public List<IPeerRef> getRandomPeerHack(int size, FactoryPeer.PEERGROUP[] peergroup){
        Object pool =getPrivateField (ibis.registry(), "pool");

        MemberSet members = (MemberSet)getPrivateField (pool,"members");
        
        int subMemberSetSize = members.size() ;
        List<Member> subMemberSet=new ArrayList<Member>();
        
        // Asks for as many random members as the set holds, so every member is a candidate.
        for (Member m : Arrays.asList(members.getRandom(subMemberSetSize ))) {
            subMemberSet.add(m);
        }
        
        // SBAM : adding peergroup selection
        // remove member who have not the peergroup.
        if(peergroup != null){
            if(peergroup.length > 0){
                for(Iterator<Member> it = subMemberSet.iterator(); it.hasNext();){
                    String currentTag = it.next().getIbis().tagAsString();
                    // The filter is used as a regular expression inside ".*….*", so regex
                    // characters in tags are interpreted. A member with a null tag is always
                    // dropped.
                    String filter = FactoryPeer.tags2tag(peergroup);

                    if(currentTag == null || !currentTag.matches(".*"+filter+".*")){
                       it.remove();
                    }
                }
            }
        }

        // Clamping here means each loop pass below removes one member without ever emptying the
        // list before size draws are done.
        if(subMemberSet.size() < size){
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.WARNING, "Ask more random peers than it exists!");
            size = subMemberSet.size();
        }

        List<IPeerRef> randomPeers = new ArrayList<IPeerRef>();


        if(size <1){
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.WARNING, "0 random peer will be return, it's strange. isn't it ?");
        }


        
        for(int j=0; j < size;j++){
            IbisIdentifier ibisId;

            if(subMemberSet.size() == 1){
                ibisId = subMemberSet.get(0).getIbis();
                subMemberSet.remove(0);
            }else if(subMemberSet.size() > 1){
                // Removing the drawn member keeps draws without replacement, so no peer is
                // returned twice.
                int i = RNGService.getInstance().getRandomInt(0, subMemberSet.size() );
                ibisId = subMemberSet.get(i).getIbis();
                subMemberSet.remove(i);
            }else{
                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, "SubMemberSet is empty! it's not normal.");
                return null;
            }
            
            randomPeers.add(new IplPeerRef(ibisId));
        }
        
        return randomPeers;
    }
    
    
    /**
     * Only a single unfiltered request uses the registry's own getRandomPoolMember; a filtered
     * single request or any other size goes through getRandomPeerHack. Size 0 with no filter logs
     * a warning and returns an empty list.
     */
    @Override
    public List<IPeerRef> getRandomPeer(int size, FactoryPeer.PEERGROUP[] peergroup) {
       

       // we assume that all peers from SBAM pool.
        if(size == 1 && peergroup != null && peergroup.length > 0){
            return getRandomPeerHack(size, peergroup);
        }
        if(size != 1 ){
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.WARNING, "Try to use not well implemented part of the prototype !!!");
            return getRandomPeerHack(size, peergroup);
        }
        
       List<IPeerRef> randomPeers = new ArrayList<IPeerRef>();
        
       Registry registry = (Registry) ibis.registry();
       IbisIdentifier ibisId = (IbisIdentifier) registry.getRandomPoolMember() ;

        randomPeers.add(new IplPeerRef(ibisId));
        return randomPeers;
    }

    /**
     * Both serialize forms delegate to an IplPeerRef wrapping this peer's Ibis identifier, which
     * start sets.
     */
    @Override
    public void serialize(File file) {
        new IplPeerRef((IbisIdentifier)reference).serialize(file);
    }

    @Override
    public String serialize() {
        return new IplPeerRef((IbisIdentifier)reference).serialize();
    }

    
    /**
     * Once reference is set, holds the Ibis name with spaces turned into dashes. That name also
     * keys the experiment logs through prefix+this.
     */
    private String cachedToStringValue=null;
    @Override
    public String toString() {
        // Before start the placeholder is returned uncached, so the real name is picked up after
        // start.
        if(cachedToStringValue == null){
            if(reference != null){
                cachedToStringValue = ((IbisIdentifier)reference).name().replaceAll(" ", "-");
                return cachedToStringValue;
            }else{
               return "not_yet_strated_peer";
            }
        }
        return cachedToStringValue;
    }

    
   
    public IplPeer(FactoryPeer.PEERGROUP[] peergroups){
        super();
        tag=FactoryPeer.tags2tag(peergroups);
    }
    
    @Override
    public void start() {
        super.start();
        // Called only so the configuration singleton exists before the Ibis is created; the result
        // is unused.
        PfConfigService.getInstance();
        try {
            // SBAM : adding tag to peer type
            ibis = IbisFactory.createIbis(ibisCapabilities, null, true, null, null, tag, requestPortType);
            reference = ibis.identifier();

            // The Ibis must exist before its identifier, the receive port and the send ports can
            // be made. Connections and upcalls are enabled only once the port is in place.
            receiver = ibis.createReceivePort(requestPortType, "dlpt", this);
            receiver.enableConnections();
            receiver.enableMessageUpcalls();

            
            logger.info("Hi! I'm "+this+".");
            // Fills the pool with sendPortPoolSize unconnected send ports, which push later binds
            // to receivers. Any failure in start is only logged, leaving ibis or receiver null.
            for(int i = 0; i < sendPortPoolSize; i++){
                fixedSendPortPool.add(ibis.createSendPort(requestPortType));
            }
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IbisCreationFailedException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void stop() {
        super.stop();
        
        try {
            // The receive port is closed before the Ibis ends. Afterwards only the send ports
            // bound to a receiver in sendPortIndex are closed.
            receiver.disableConnections();
            receiver.close();

            ibis.end();
       } catch (Exception ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
       }
        
      java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.INFO, this+" stopped.");
      for(SendPort sendPort: sendPortIndex.values())  {
          try {
              sendPort.close();
          } catch (IOException ex) {
              java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
          }
      }
       
    }
    
    @Override
    public void crash() {
        super.crash();
        
        try {
            // Unlike stop, the receive port is closed with a timeout of 10 instead of a plain
            // close. Every peer process is also stopped at the end.
            receiver.close(10);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        try {
            ibis.end();
            
           
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        for(SendPort sendPort: sendPortIndex.values())  {
          try {
              sendPort.close();
          } catch (IOException ex) {
              java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
          }
        }

        for(IPeerProcess p : getPeerProcesses()){
            p.stop();
        }
        logger.info(this+" crashed.");
    }

      private void restart() {
        System.out.println("restarting...");
        throw new UnsupportedOperationException("Not yet implemented");
    }
      
    private transient int sendPortPoolSize = PfConfigService.DEFAULTSENDPORTPOOLSIZE;
    /**
     * Maps each receiver to its bound send port; ibisIdentifierIndex is the reverse. push updates
     * both together under the fixedSendPortPool lock.
     */
    private transient Map<IbisIdentifier, SendPort> sendPortIndex = Collections.synchronizedMap(new HashMap<IbisIdentifier, SendPort>(sendPortPoolSize));
    // reverse index of sendPortIndex
    private transient Map<SendPort, IbisIdentifier> ibisIdentifierIndex = Collections.synchronizedMap(new HashMap<SendPort, IbisIdentifier>(sendPortPoolSize));

    /**
     * The front holds the port used most recently, so the tail is the one left idle longest.
     */
    private transient LinkedList<SendPort> fixedSendPortPool = new LinkedList<SendPort>();
    
    // receivers whose send port failed with an IOException
    private transient Set<IbisIdentifier> ibisIdentifierBlacklist = Collections.synchronizedSet(new HashSet<IbisIdentifier>());
    
    /**
     * Raises the logical hop, sets the receiver and preprocesses. A message to this peer then goes
     * to localProcessPeerMessage without a physical hop. Otherwise the physical hop rises and, for
     * a non-null receiver, the message is sent or its failure is acked. Example: a pool ordered
     * [P1 bound to B, P2 bound to A] and a push to C reuses P2. P2 is disconnected from A and
     * connected to C, and the order becomes [P2, P1].
     */
    @Override
    public void push(IPeerRef to, IPeerMessage m) {
        

        // Only AskForNewPeer(s) messages may lack a receiver; a null receiver gets no network send
        // below.
        if(to == null && ! ( m instanceof AskForNewPeerMessage || m instanceof AskForNewPeersMessage)){
            java.util.logging.Logger.getLogger(AbstractLocalPeer.class.getName()).log(Level.SEVERE, "Trying to send a message ("+m+") to null!");
        }
        
        // USE THIS hop counter will count a one hope for sending separeted messages... 
        // but during broadcasted a node can send lot of message to others
        ((AbstractPeerMessage)m).increaseLogHop();
        m.setReceiverPeer(to);
        m.preprocess();
        
        if (to != null && PfConfigService.getInstance().optimizeLocalMessages && this.equals(to)) {
            nbSendPurLogicalMsgs++;
            if(PfConfigService.getInstance().logSendPurLogicalMsgs) {
                logSendPurLogicalMsgs(to, m);
            }
            localProcessPeerMessage(m);
        } else {
            ((AbstractPeerMessage)m).increasePhyHop();
            if (to != null) {
                nbSendIplMsgs++;
                if(PfConfigService.getInstance().logSendIplMsgs){
                    logSendIplMsgs(to, m);
                }


                IbisIdentifier ibisReceiver = ((IbisIdentifier)to.getReference());
                if(ibisIdentifierBlacklist.contains(ibisReceiver)) {
                    // Acking the failure through a proxy of the sender lets it see an error
                    // response instead of waiting for a reply.
                    m.setResponse(new BadDistantOperationSbamException("ibisIdentifier "+ibisReceiver+" is blacklisted."));
                    FactoryPeer.createProxyPeerFromIPeerRef(m.getSenderPeer(),this).ackMessage(m.getMsgUuid(), m);
                } else {
                    
                    
                    SendPort sender = null;
                    boolean sent = false;
                    // Index updates, pool reordering and the write all happen under this lock, so
                    // two threads never rebind the same port at once. It also serializes all
                    // network sends of this peer.
                    synchronized (fixedSendPortPool) {
                        try{
                            if(sendPortIndex.containsKey(ibisReceiver)){
                                // already exist
                                sender = sendPortIndex.get(ibisReceiver);

                            }else{
                                // reuses the least recently used send port
                                sender = fixedSendPortPool.getLast();
                                // If the reused port still serves an older receiver, that mapping
                                // is dropped and the port disconnected before it connects to the
                                // new receiver.
                                IbisIdentifier ibisId = ibisIdentifierIndex.get(sender);

                                if (ibisId != null) {
                                    sendPortIndex.remove(ibisId);
                                    sender.disconnect(ibisId, "dlpt");
                                }
                                sendPortIndex.put(ibisReceiver, sender);
                                ibisIdentifierIndex.put(sender, ibisReceiver);
                                sender.connect(ibisReceiver, "dlpt");
                            }

                            // Managing pool content
                            fixedSendPortPool.remove(sender);
                            // Moving the port to the front marks it most recently used.
                            fixedSendPortPool.addFirst(sender);

                            WriteMessage w = sender.newMessage();
                            w.writeObject(m);
                            w.finish();
                            sent = true;
                        }catch (ConnectionFailedException ex) {
                            logger.error( this+" "+ex.getMessage()+"... Acking the failure to the sender.");
                            sendPortIndex.remove(ibisReceiver);
                            ibisIdentifierIndex.remove(sender);
                        } catch (IOException ex) {

                            // The broken port is replaced in the pool by a fresh one, its receiver
                            // is blacklisted, and both index entries are removed before the port
                            // is closed.
                            logger.warn(this+" IOException error... Removing to-"+to+"'s sendPort from SendPortPool.");
                            fixedSendPortPool.remove(sender);
                            try {
                                logger.debug(this+" trying to create new sendport.");
                                fixedSendPortPool.addLast(ibis.createSendPort(requestPortType));
                                logger.debug(this+" new sendport created.");
                            } catch (IOException ex1) {
                                java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, ex1);
                            }

                            IbisIdentifier ibisId = ibisIdentifierIndex.get(sender);
                            ibisIdentifierBlacklist.add(ibisId);

                            try {
                                sendPortIndex.remove(ibisId);
                                ibisIdentifierIndex.remove(sender);

                                logger.debug(this+" trying to close sender.");
                                sender.close();
                                logger.debug(this+" sender closed.");
                            } catch (IOException ex1) {
                                logger.error(this+" "+ ex1.getMessage()+" due to "+ex1.getCause()+ ". Do nothing.");
                            }

                        } catch (Throwable e) {
                           java.util.logging.Logger.getLogger(IplPeer.class.getName()).log(Level.SEVERE, null, e) ;
                        }
                    }
                    // Reached after any failure in the locked block, including the Throwable case.
                    if (!sent) {
                        m.setResponse(new BadDistantOperationSbamException("message to "+ibisReceiver+" not sent."));
                        FactoryPeer.createProxyPeerFromIPeerRef(m.getSenderPeer(),this).ackMessage(m.getMsgUuid(), m);
                    }
                }    
            }
        }

        
    }

    // Logging
    final int maxBagOfLogSize = PfConfigService.MAXBAGOFLOGSIZE;
    final long deltaMaxBadOfLogWrite = 500;
    final long deltaMinBadOfLogWrite = 200;
    Map<String, Long> lastBagOfLogWrite = new HashMap<String, Long>();
    Map<String, Integer> curBagOfLogSize = new HashMap<String, Integer>();
    
    
    /**
     * The two-argument logging overloads pass aggregated as true.
     */
    private void logSendIplMsgs(IPeerRef to,  IPeerMessage m) {
        logSendIplMsgs(to, m, true);
    }
    
    
    private synchronized void logSendIplMsgs(IPeerRef to, IPeerMessage m, boolean aggregated) {
       logMessage(to, m, "sendiplmsg_", aggregated);
    }
    
    private void logSendPurLogicalMsgs( IPeerRef to,  IPeerMessage m) {
        logSendPurLogicalMsgs(to, m, true);
    }

    
    private synchronized void logSendPurLogicalMsgs(IPeerRef to,  IPeerMessage m, boolean aggregated) {
        logMessage(to, m, "sendpurlgclmsg_", aggregated);
    }
    
    private void logRcvIplMsgs(IPeerRef to,  IPeerMessage m) {
        logRcvIplMsgs(to, m, true);
    }

    
    synchronized  void logRcvIplMsgs(IPeerRef to, IPeerMessage m, boolean aggregated) {
        logMessage(to, m, "rcviplmsg_", aggregated);
    }
    
    /**
     * Writes one record keyed by prefix plus this peer's name, holding the peer, the message class
     * name, a count of 1 and the other end. For receipts that other end is the sender.
     */
    private synchronized void logMessage(IPeerRef fromto, IPeerMessage m, String prefix, boolean aggregated) {
       ExperimentLogger.getInstance().writeLog(prefix+this, new Object[]{this,  m.getClass().getName(), 1, fromto});
    }
   
}
