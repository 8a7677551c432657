/*
 * Moves a query one hop per processQuery call through a prefix tree of nodes to insert a resource
 * under a key. If the node's key equals the key, the node stores the resource. Otherwise the
 * common prefix of the two keys decides the next step. The query either climbs to the parent or
 * goes down to a matching child. Where no child fits, a new node is created first: a leaf for the
 * key, a node for the key itself, or a shared intermediate parent. Child proxies are locked while
 * they are inspected, and the children list is locked while it is scanned and changed.
 */
package fr.inria.graal.sbam.dlpt.messages;

import fr.inria.graal.sbam.core.api.IAgentRef;
import fr.inria.graal.sbam.core.services.PfConfigService;
import fr.inria.graal.sbam.core.services.Utils;
import fr.inria.graal.sbam.dlpt.api.INodeRef;
import fr.inria.graal.sbam.dlpt.impl.FactoryNode;
import fr.inria.graal.sbam.dlpt.impl.LocalNode;
import fr.inria.graal.sbam.dlpt.impl.ProxyNode;

import java.io.Serializable;

public class InsertionQuery extends AbstractSingleQuery {

  /**
   * Filled only when debug is enabled in PfConfigService, with each message appended followed by a
   * newline.
   */
  public String debugInfo = "";

  private void addDebugInfos(String msg) {
    if (PfConfigService.getInstance().getDebug()) {
      debugInfo += msg + "\n";
    }
  }
  /**
   * The resource to insert
   */
  protected Serializable resource;

  /**
   * Constructor
   *
   * @param _nodeInit the node that is asking for the insertion
   * @param nodeDest the targeted node
   * @param _resource the resource to insert
   * @param _strKey the key to insert
   */
  public InsertionQuery(IAgentRef _nodeInit, IAgentRef nodeDest,
          Serializable _resource, String _strKey) {
    super(_nodeInit, nodeDest, _strKey);
    resource = _resource;
    // Sets the flag inherited from AbstractSingleQuery to true, while RetrieveQueryBasic sets the
    // same flag to false.
    localOptimization = true;
  }

  /**
   * getResource
   *
   * @return the resource
   */
  public Serializable getResource() {
    return resource;
  }

  /**
   * Processes the insertion query on the given node: adds the resource if the
   * key matches, otherwise forwards the query down or up the tree, creating
   * nodes where needed.
   *
   * @param localNode the processing node
   */
  public void processQuery(LocalNode localNode) {
    ProxyNode newNode;

    /*  ----------------------------------------------------------------------
     LOCAL MATCH
     ---------------------------------------------------------------------- */
    if (localNode.getKey().equals(key)) {
      localNode.addResource(resource);
      receiverAgent = localNode;
      // Zero is the response once the resource has been stored on the node whose key matches.
      response = new Integer(0);
    } //----------------------------------------------------------------------
    // CHILD BROWSING or NODE ADDITION
    //----------------------------------------------------------------------
    else {
      String gcp = Utils.computeGreatestCommonPrefix(localNode.getKey(), key);

      /* ---------------------------------------------------------------------
       BELOW PROCESSING
       --------------------------------------------------------------------- */
      if (gcp.length() >= localNode.getKey().length()) {
        localNode.childrenBrowsingLock();

        // Records why the scan stopped. 0 means no child is related; 1 means a child has the exact
        // key; 2 means a child key is a prefix of the key; 3 means the key is a prefix of a child
        // key; 4 means they share a prefix longer than this node's key. The child that causes the
        // break stays locked.
        int breakcontext = 0;
        ProxyNode currentChild = null;
        String gcp2 = null;
        for (INodeRef c : localNode.getChildren()) {
          currentChild = ProxyNode.class.cast(c);
          //----------------------------------------------------------------------
          // LOCK CHILD
          //----------------------------------------------------------------------
          currentChild.proxyAccessLock();

          if (currentChild.getKey().equals(key)) {
            breakcontext = 1;
            break;

          } else {
            gcp2 = Utils.computeGreatestCommonPrefix(currentChild.getKey(), key);
            //----------------------------------------------------------------------
            // KEY BELOW CHILD
            //----------------------------------------------------------------------
            if (gcp2.length() == currentChild.getKey().length()) {
              breakcontext = 2;
              break;
            } //----------------------------------------------------------------------
            // ENTITY ADDITION
            //----------------------------------------------------------------------
            else if (gcp2.length() == key.length()) {
              breakcontext = 3;
              break;
            } //----------------------------------------------------------------------
            // COMMON PARENT ADDITION
            //----------------------------------------------------------------------
            else if (gcp2.length() > localNode.getKey().length()) {
              breakcontext = 4;
              break;
            }
            //----------------------------------------------------------------------
            // UNLOCK CHILD
            //----------------------------------------------------------------------
            currentChild.proxyAccessUnlock();
          }
        }

        switch (breakcontext) {
          case 0://ADD CHILD
            // The proxy is added to the children already locked. Only afterwards is the real node
            // created and its host and UUID copied into the proxy.
            newNode = FactoryNode.createEmptyLockedProxyNode(key, localPeer);
            localNode.addChildOneShot(newNode);

            localNode.childrenBrowsingUnlock();
            INodeRef newLocalNode = FactoryNode.create(key, localNode, localPeer, true);
            newNode.setHost(newLocalNode.getHost());
            newNode.setUuid(newLocalNode.getUuid());

            localNode.forwardAgentMessage(this, newNode);
            return;

          case 1://NODE FOUND
          case 2://KEY BELOW CHILD
            localNode.childrenBrowsingUnlock();

            localNode.forwardAgentMessage(this, currentChild);
            return;

          case 3://ADD PARENT
          case 4://ADD COMMON PARENT
            // In case 3 gcp2 equals the key, so the new node holds exactly the key. In case 4 it
            // is the shared prefix, for example "abc", and the query reaches the key from there.
            INodeRef n = FactoryNode.create(gcp2, localNode, localPeer, true);
            newNode = FactoryNode.createLockedProxyNodeFromINodeRef(n, localPeer);
            // The old child is detached and unlocked here, then reattached under the new node once
            // the new node is in this node's children.
            localNode.removeChild(currentChild);
            currentChild.proxyAccessUnlock();

            localNode.addChildOneShot(newNode);

            localNode.childrenBrowsingUnlock();
            newNode.addChildOneShot(currentChild);

            localNode.forwardAgentMessage(this, newNode);
            // After forwarding, the moved child's parent is set to the new node, and control falls
            // through to the default return.
            currentChild.setParent(n);

          default:
            return;

        }
      }//----------------------------------------------------------------------
      // ABOVE PROCESSING
      //----------------------------------------------------------------------
      else {
        // The key is not under this node, so the query climbs to the parent, whose proxy is locked
        // before forwarding. For example, node "abc" with key "abx" gives gcp "ab".
        localNode.getParent().proxyAccessLock();
        localNode.forwardAgentMessage(this, localNode.getParent());
      }
    }
  }
}
