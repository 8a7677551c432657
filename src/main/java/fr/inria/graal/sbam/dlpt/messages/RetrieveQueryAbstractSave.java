package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.impl.SbamException;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INode;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;

import java.util.ArrayList;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RetrieveQueryAbstractSave
 */
public abstract class RetrieveQueryAbstractSave extends AbstractSingleQuery{


  static final transient Logger logger = LoggerFactory.getLogger(RetrieveQueryAbstractSave.class);
  /**
   * Key of the node the query was forwarded from, so that the query does not
   * go back to where it came from.
   */
  protected String comeFrom = null;

  public RetrieveQueryAbstractSave(IAgentRef _senderAgent, IAgentRef _receiverAgent, String _strKey){
    super(_senderAgent, _receiverAgent, _strKey);
  }

  /**
   * process the Query on a node
   *
   * @param localNode
   */
  public void processQuery(LocalNode localNode) {
    // Check Labels
    if(localNode.getKey().equals(key)){
      // We are looking for the current node
      response = localNode.getResources();
    }
    else
    {
      String gcp = Utils.computeGreatestCommonPrefix(localNode.getKey(),key);
      if(gcp.length() == localNode.getKey().length()){
        // The searched key comes below
        localNode.childrenBrowsingLock();
        boolean goodChildFound = false;

        ArrayList<INodeRef> copyChildren = new ArrayList<INodeRef>(localNode.getChildren());
        for(INodeRef c: copyChildren){
          // Lock the acces to the child to have a good information of it
          ((ProxyNode) c).proxyAccessLock();
          String gcp2 = Utils.computeGreatestCommonPrefix(c.getKey(),key);
          // Any child sharing a longer prefix with the key than this node does is taken as the
          // route.
          if (gcp2.length() > gcp.length()){
            goodChildFound = true;
            if(c.getKey().equals(comeFrom)){
              // I tried to come from here
              ((ProxyNode) c).proxyAccessUnlock();
              // The chosen child is where the query came from, so the search ends empty instead of
              // looping.
              returnEmptyList(localNode);
            } else {
              // We found a good Child
              comeFrom = localNode.getKey();
              // Debug, to remove if is safe
              if(c.getHost() == null){
                System.out.println(this);
                SbamException e = new SbamException("IQuery try to send a message to null!");
                java.util.logging.Logger.getLogger(RetrieveQueryAbstractSave.class.getName()).log(Level.SEVERE, e.getMessage());
                e.printStackTrace();
              }
              localNode.forwardAgentMessage(this,c);
            }
            break;
          }
          else{
            ((ProxyNode) c).proxyAccessUnlock();
          }
        }
        // No child shares a longer prefix, so no node can hold the key.
        if(!goodChildFound){
          returnEmptyList(localNode);
        }
        localNode.childrenBrowsingUnlock();

      } else{
        localNode.getParent().proxyAccessLock();
        if(localNode.getParent().getKey().equals(comeFrom)){
          localNode.getParent().proxyAccessUnlock();
          returnEmptyList(localNode);
        } else{
          comeFrom = localNode.getKey();
          localNode.forwardAgentMessage(this,localNode.getParent());
        }
      }
    }
  }

  /** Returns an Empty List of resource in the case of no matching node for the given label.*/
  private void returnEmptyList(INode n){
    response = new ArrayList();
  }


  @Override
  public String toString_INFO() {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString_INFO());
    sb.append("");
    // User friendly reporting
    sb.append("| response..... ").append(response).append("\n");
    sb.append("");
    return sb.toString();
  }
}
