/*
 * Requests one new peer by launching an external bash script. preprocess writes this message and
 * the platform configuration to XML files under a local tmp directory, each named with the message
 * UUID. It then locates the jar holding this class and runs ask_for_new_peer.sh from the
 * configured home, passing the frontal host, the home, both file paths and the jar path.
 * processMessage, run on the receiving side, answers with the local peer. The File constructor
 * rebuilds the peer groups by reading that XML back with XStream.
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class AskForNewPeerMessage extends AbstractPeerMessage implements IPeerMessage {

    /**
     * Peer groups the new peer is requested for; the String constructor does not set this field
     * itself.
     */
    FactoryPeer.PEERGROUP [] peergroups;

    public AskForNewPeerMessage(FactoryPeer.PEERGROUP[] peergroups) {
        this.peergroups = peergroups;
    }

    public AskForNewPeerMessage(String serialization) {
        super(serialization);
    }

    public AskForNewPeerMessage(File f) throws FileNotFoundException {
        super(f);
        // The file is read once by the superclass constructor and again here, where the peer
        // groups are copied out of the deserialized copy.
        AskForNewPeerMessage p = (AskForNewPeerMessage) XstreamAsService.getInstance().fromXML(new FileReader(f));
        this.peergroups = p.getPeergroups();
    }

    public FactoryPeer.PEERGROUP[] getPeergroups() {
        return peergroups;
    }
    
    public void processMessage() {
        this.response = localPeer;
    }

    public void preprocess() {
        try {
            File localTmpDir = new File("tmp");
            if ( ! localTmpDir.exists())
                new File("tmp").mkdir();
            
            String tmpMsgFileName = "tmp/peer_message_" + getMsgUuid() + ".xml";
            String tmpPfFileName  = "tmp/pf_config_" + getMsgUuid() + ".xml";
            String jarFilePath    = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
            // If the code source path does not end in "jar", for instance when running from a
            // class directory, dist/sbam.jar one level above the configured home is used instead.
            if( ! jarFilePath.matches(".*jar")){
                jarFilePath = PfConfigService.getInstance().getSpadesHome() + "../dist/sbam.jar";
            }
            serialize(new File(tmpMsgFileName));
            PfConfigService.getInstance().serialize(new File(tmpPfFileName));

            // Runtime.exec splits this string on whitespace, so none of the paths or the host may
            // contain spaces.
            String cmdline = "bash " + PfConfigService.getInstance().getSpadesHome() + "bin/ask_for_new_peer.sh " +
                    PfConfigService.getInstance().getFrontal() + " " + PfConfigService.getInstance().getSpadesHome() + " "
                    + tmpPfFileName + " " + tmpMsgFileName + " " + jarFilePath ;

            if(PfConfigService.getInstance().getDebug())
                System.out.println("LOCAL CMD LINE: " + cmdline);
            // The script is started and not waited on, so preprocess returns while it may still
            // run; only in debug mode is the process handed to the process manager.
            Process p = Runtime.getRuntime().exec(cmdline);
            if(PfConfigService.getInstance().getDebug()) ProcessManagerService.getInstance().addProc(p);
            
        } catch (IOException ex) {
            // An IOException is only logged, and preprocess returns normally.
            Logger.getLogger(AskForNewPeerMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
