/*
 * Requests several new peers at once through the ask_for_many_peers.sh script. preprocess
 * serializes this message and the platform configuration into tmp files named with the message
 * UUID. It passes the frontal host, the home, both file paths, the jar location and nbPeers to the
 * script as arguments, in that order. processMessage answers with the receiver peer. The File
 * constructor copies only the peer groups from the XML it reads.
 */
package fr.inria.graal.sbam.core.messages;

import fr.inria.graal.sbam.core.api.IPeerMessage;
import fr.inria.graal.sbam.core.impl.AbstractPeerMessage;
import fr.inria.graal.sbam.core.impl.FactoryPeer;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.ProcessManagerService;
import fr.inria.graal.sbam.core.services.XstreamAsService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AskForNewPeersMessage extends AbstractPeerMessage implements IPeerMessage {

    FactoryPeer.PEERGROUP [] peergroups;
    /**
     * Number of peers requested; each constructor takes it as an argument, so the File constructor
     * keeps the caller's value rather than any value stored in the file.
     */
    int nbPeers;

    public AskForNewPeersMessage(FactoryPeer.PEERGROUP[] peergroups, int nbPeers) {
        this.peergroups = peergroups;
        this.nbPeers = nbPeers;
    }

    public AskForNewPeersMessage(String serialization, int nbPeers) {
        super(serialization);
        this.nbPeers = nbPeers;
    }

    public AskForNewPeersMessage(File f, int nbPeers) throws FileNotFoundException {
        super(f);
        AskForNewPeersMessage p = (AskForNewPeersMessage) XstreamAsService.getInstance().fromXML(new FileReader(f));
        this.peergroups = p.getPeergroups();
        this.nbPeers = nbPeers;
    }

    public FactoryPeer.PEERGROUP[] getPeergroups() {
        return peergroups;
    }

    public void processMessage() {
        this.response= this.getReceiverPeer();
    }

    public void preprocess() {
        try {
            File localTmpDir = new File("tmp");
            if ( ! localTmpDir.exists())
                new File ("tmp").mkdir();
            String tmpMsgFileName = "tmp/peer_message_" + getMsgUuid() + ".xml";
            String tmpPfFileName = "tmp/pf_config_" + getMsgUuid() + ".xml";
            // The code source path is passed as is, with no fallback when it is not a jar.
            URL jarFileURL = getClass().getProtectionDomain().getCodeSource().getLocation();
            serialize(new File(tmpMsgFileName));
            PfConfigService.getInstance().serialize(new File(tmpPfFileName));
             
            
            // Runtime.exec splits this string on whitespace, so no argument may contain spaces;
            // nbPeers goes last.
            String cmdline = "bash " + PfConfigService.getInstance().getSpadesHome() + "bin/ask_for_many_peers.sh " +
                    PfConfigService.getInstance().getFrontal() + " " + PfConfigService.getInstance().getSpadesHome() + " "
                    + tmpPfFileName + " " + tmpMsgFileName + " " + jarFileURL.getPath() + " " + nbPeers ;
            if(PfConfigService.getInstance().getDebug())
                System.out.println("LOCAL CMD LINE: " + cmdline);
            // Started without waiting; in debug mode the process is tracked by the process
            // manager.
            Process p = Runtime.getRuntime().exec(cmdline);
            if(PfConfigService.getInstance().getDebug()) ProcessManagerService.getInstance().addProc(p);
            
        } catch (IOException ex) {
            // An IOException is logged and preprocess returns normally.
            Logger.getLogger(AskForNewPeersMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
