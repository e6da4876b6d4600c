/*
 * Runs a leader election per namespace on top of two fully replicated distributed maps: one whose
 * keys are the hosts that declared themselves eligible, and one that holds the current leader
 * under a single key. Eligibility changes (from the election authority, from the constructor when
 * there is no authority, or from a node leaving the cluster) edit the eligibility map and then
 * rerun the election, while a cluster join reruns it directly. Each election intersects the active
 * nodes with the eligible hosts, asks the strategy for a leader, validates the answer and writes
 * it to the leader map. Entry events from the leader map are turned into onElection callbacks for
 * the registered listeners, and every callback does nothing once stop has set the stopped flag.
 */
package com.hp.util.dcord.election;

import com.hp.api.DuplicateDataException;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.Stoppable;
import com.hp.util.ErrorHandler;
import com.hp.util.LoggerErrorHandler;
import com.hp.util.Nullable;
import com.hp.util.dcord.ClusterListener;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.DistributedMap;
import com.hp.util.dcord.EntryEvent;
import com.hp.util.dcord.EntryListener;
import com.hp.util.dcord.Namespace;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.dcord.configuration.Replication;
import com.hp.util.ip.Host;
import com.hp.util.observer.Invoker;
import com.hp.util.observer.ListenerHandler;
import com.hp.util.observer.Observable;
import com.hp.util.observer.SingleThreadListenerHandler;
import com.hp.util.observer.StrongReferenceListenerStore;
import com.hp.util.serializer.Serializer;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Conducts elections among the set of eligible nodes within the cluster. Each node registers an
 * {@link ElectionListener} (through {@link #register(ElectionListener)}) to get notified of the
 * results. A node is deemed as eligible if it is an active member of the cluster and it is elgible
 * for the election according to the {@link ElectionAuthority} registered in it.
 */
public class ElectionService
    implements Observable<ElectionListener>, Stoppable, EntryListener<String, Nullable<Host>>, EligibilityListener,
                   ClusterListener
{
    private final CoordinationService                   coordinationService;
    /**
     * Used as a set: the keys are eligible hosts and every value written is Nullable.nullValue().
     * A host's presence, not its value, is what makes it eligible.
     */
    private volatile DistributedMap<Host, Nullable<Void>> systemEligibilityMap;
    /**
     * Holds at most the single entry under leaderKey. A Nullable whose value is null means an
     * election ran and found no leader, which is different from the entry being absent.
     */
    private volatile DistributedMap<String, Nullable<Host>> leaderMap;
    private static final String leaderKey = "leaderKey";
    private final ElectionStrategy                      electionStrategy;
    private final ElectionAuthority                  electionAuthority;
    private final Host                                  self;
    private final Logger                                logger;
    private final ListenerHandler<ElectionListener>        listenerHandler;
    private final Namespace                             namespace;
    /**
     * Set once by stop and checked first by every listener callback, so events that arrive during
     * or after teardown are dropped.
     */
    private final AtomicBoolean                         isStopped;
    
    /**
     * Creates an election service.
     * 
     * @param coordinationService
     *            Coordination service to use. May not be <code>null</code>.
     * @param electionListener
     *            Listener to receive election notifications. May be <code>null</code>.
     * @param namespace
     *            Namespace to use. May not be <code>null</code>.
     * @param electionStrategy
     *            Election strategy. May not be <code>null</code>.
     * @param electionAuthority
     *            Determines the eligibility of a node for an election. May be <code>null</code>,
     *            in which case the local node is always eligible.
     * @param hostSerializer
     *            Serializer for {@link Host} objects. May be <code>null</code>.
     * @param logger
     *            Logger to use. May not be <code>null</code>.
     * @throws NullPointerException
     *             Thrown if any of the dependencies are <code>null</code> as documented.
     * @throws DuplicateDataException
     *             Thrown if a service configuration conflict occurs, for example if the service is
     *             already
     *             configured under another implementation that does not use that serializer.
     */
    public ElectionService(CoordinationService coordinationService, ElectionListener electionListener, Namespace namespace,
        ElectionStrategy electionStrategy, ElectionAuthority electionAuthority,
        Serializer<Host> hostSerializer, Logger logger)
            throws NullPointerException, DuplicateDataException
    {
        this.coordinationService = coordinationService;
        this.electionStrategy = electionStrategy;
        this.electionAuthority = electionAuthority;
        this.namespace = namespace;
        this.logger = logger;
        this.isStopped = new AtomicBoolean(false);
        // The handler must exist before register is called below, because register forwards
        // straight to it; listener exceptions are only logged, so one failing listener does not
        // stop the others.
        ErrorHandler<ElectionListener, Exception> errorHandler = new LoggerErrorHandler<ElectionListener, Exception>(
            this.logger);
        this.listenerHandler = new SingleThreadListenerHandler<ElectionListener>(
            new StrongReferenceListenerStore<ElectionListener>(), errorHandler);
        if (electionListener != null)
        {
            register(electionListener);
        }
        if (hostSerializer != null)
        {
            // Registered before the maps are configured and read, since both maps store Host
            // objects.
            coordinationService.registerSerializer(hostSerializer, Host.class);
        }
        self = this.coordinationService.getClusterService().getLocalNode().getHost();
        
        // Both map names carry the namespace value, so elections in different namespaces keep
        // separate eligibility and leader state.
        Namespace systemEligibilityMapName = Namespace.valueOf("systemEligibilityMap",
            namespace.getValue());
        // FULL gives every node a replica (clusterSize - 1 copies besides the master), so each
        // node can read eligibility and the leader locally; no asynchronous replicas are
        // configured.
        this.coordinationService.configureMap(
            systemEligibilityMapName,
            new MapConfiguration(Replication.FULL, Replication.NONE));
        systemEligibilityMap = this.coordinationService.getMap(systemEligibilityMapName);

        Namespace leaderMapName = Namespace.valueOf("leaderMap", namespace.getValue());
        this.coordinationService.configureMap(
            leaderMapName,
            new MapConfiguration(Replication.FULL, Replication.NONE));
        leaderMap = this.coordinationService.getMap(leaderMapName);

        // Clears any stale eligibility entry for this host and runs an election, which happens
        // before this instance listens to the leader map or the cluster, so that first result
        // produces no callback here.
        updateEligiblityMap(self, EligibiltyMapUpdate.REMOVE);
        leaderMap.register(this);
        this.coordinationService.getClusterService().register(this);
        // With an authority, the local host stays out of the eligibility map until the authority
        // calls eligible().
        if (this.electionAuthority != null)
        {
            this.electionAuthority.setEligibilityListener(this);
        } else
        {
            // Not all elections are for leaders that are Nodes. For these elections no
            // Election Authority is required. So the only eligibility criterion is membership in the
            // cluster.
            updateEligiblityMap(self, EligibiltyMapUpdate.ADD);
        }
    }
    
    /**
     * Wraps a host into a Node whose local flag is true only when the host equals the local node's
     * host; a null host gives a null Node, which callers use to mean "no leader".
     */
    private Node getNode(Host host)
    {
        if (null == host)
        {
            return null;
        }
        if (coordinationService.getClusterService().getLocalNode().getHost().equals(host))
        {
            return new Node(host, true);
        } else
        {
            return new Node(host, false);
        }
    }
    
    /**
     * Fetches a leader from the service.
     * 
     * @return Leader of the service. May be <code>null</code> if no leader is elected.
     */
    public Node getLeader()
    {
        // An absent entry and an entry holding a null host both end as a null result, the latter
        // through getNode(null).
        Nullable<Host> nullableLeader = leaderMap.get(leaderKey);
        if (null == nullableLeader)
        {
            return null;
        }
        return getNode(nullableLeader.getValue());
    }

    /**
     * {@inheritDoc}
     * 
     * @throws NullPointerException
     *             observer is null.
     */
    @Override
    public void register(final ElectionListener observer)
    {
        if (observer == null)
        {
            throw new NullPointerException("Observer is null");
        }
        
        listenerHandler.register(observer);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @throws NullPointerException
     *             observer is null.
     */
    @Override
    public void unregister(final ElectionListener observer)
    {
        if (observer == null)
        {
            throw new NullPointerException("Observer is null");
        }
        
        this.listenerHandler.unregister(observer);
    }
    
    @Override
    public void stop()
    {
        // The flag is set before unregistering, so events that arrive while teardown is in
        // progress are already ignored.
        isStopped.set(true);
        try
        {
            if (leaderMap != null)
            {
                leaderMap.unregister(this);
            }
            if (this.coordinationService != null)
            {
                this.coordinationService.getClusterService().unregister(this);
            }
            // Removing this host also runs one more election, since updateEligiblityMap does not
            // check the stopped flag; any failure here is logged with its message only and not
            // rethrown.
            updateEligiblityMap(self, EligibiltyMapUpdate.REMOVE);
        }
        catch (Exception e)
        {
            logger.warn(getLogPrefix() + "Exception in stopping Election service: " + e.getMessage());
        }
    }
    
    private void notifyLeader(Node newLeader, Node oldLeader)
    {
        // Delivery goes through the single-thread listener handler, and the captured newLeader and
        // oldLeader are the same values for every listener.
        this.listenerHandler.notifyListeners(new Invoker<ElectionListener>() {
            @Override
            public void invoke(ElectionListener target)
            {
                target.onElection(newLeader, oldLeader);
            }
        });
    }
    
    @Override
    public void added(EntryEvent<String, Nullable<Host>> entry)
    {
        if (isStopped.get())
        {
            return;
        }
        // A first leader entry has no predecessor, so the old leader is always passed as null; if
        // the stored value holds a null host, the new leader is null as well.
        if (leaderKey.equals(entry.getKey()))
        {
            notifyLeader(getNode(entry.getValue().getValue()), null);
        }
    }
    
    @Override
    public void updated(EntryEvent<String, Nullable<Host>> entry)
    {
        if (isStopped.get())
        {
            return;
        }
        // Example transitions: A to null notifies (null, A); null to B notifies (B, null); A to B
        // notifies (B, A); A to A and null to null notify nothing, which filters out rewrites of
        // an unchanged leader.
        if (leaderKey.equals(entry.getKey()))
        {
            Host value = entry.getValue().getValue();
            Host oldValue = entry.getOldValue().getValue();
            if (value == null)
            {
                if (oldValue != null)
                {
                    notifyLeader(getNode(null), getNode(oldValue));
                }
            } else if (!value.equals(oldValue))
            {
                notifyLeader(getNode(value), getNode(oldValue));
            }
        }
    }
    
    @Override
    public void removed(EntryEvent<String, Nullable<Host>> entry)
    {
        if (isStopped.get())
        {
            return;
        }
        if (leaderKey.equals(entry.getKey()))
        {
            // The removed entry's value is reported as the old leader, and the new leader is null.
            notifyLeader(null, getNode(entry.getValue().getValue()));
        }
    }
    
    /**
     * Rechecks the strategy's answer against current membership and eligibility, so a null result
     * or a node outside the candidate set is rejected instead of being stored.
     */
    private boolean isValidLeader(Node node)
    {
        if (null == node)
        {
            return false;
        }
        if (!(getActiveNodes().contains(node)))
        {
            return false;
        }
        if (!(systemEligibilityMap.containsKey(node.getHost())))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Example: active {A, B, C} and eligibility keys {B, C, D} give candidates {B, C}; D is
     * eligible but not active and is left out.
     */
    private Set<Node> getCandidates()
    {
        Set<Node> activeNodes = getActiveNodes();
        Set<Node> candidatesNodes = new HashSet<Node>();
        for (Node node : activeNodes)
        {
            if (systemEligibilityMap.containsKey(node.getHost()))
            {
                candidatesNodes.add(node);
            }
        }
        return candidatesNodes;
    }
    
    private Set<Node> getActiveNodes()
    {
        return this.coordinationService.getClusterService().getActiveNodes();
    }

    private Set<Node> getConfiguredNodes()
    {
        return this.coordinationService.getClusterService().getConfiguredNodes();
    }

    private void runElection()
    {
        Set<Node> activeNodes = getActiveNodes();
        Set<Node> candidatesNodes = getCandidates();
        // Starts as "no leader", so an empty candidate set or an invalid strategy result stores a
        // null-host entry and clears any previous leader.
        Nullable<Host> newLeader = Nullable.nullValue();
        Node currentLeader = getLeader();
        // The current leader is offered as a suggestion only while it is still a candidate, which
        // lets the strategy keep a stable leader; otherwise it gets null.
        Node suggestedLeader = ((currentLeader != null) && candidatesNodes.contains(currentLeader) ?
            currentLeader :
            null);
        logger.info(getLogPrefix() + "Election triggered. Active nodes: " + activeNodes + ", Eligible nodes: "
            + getEligibleNodes() + ", Candidates: " + candidatesNodes + ", Suggestion: "
            + suggestedLeader);
        if (!candidatesNodes.isEmpty())
        {
            Node result = electionStrategy.elect(candidatesNodes, suggestedLeader, activeNodes, getConfiguredNodes());
            if (isValidLeader(result))
            {
                logger.info(getLogPrefix() + "Election result on this node: " + result);
                newLeader = Nullable.valueOf(result.getHost());
            } else
            {
                logger.warn(getLogPrefix() + "Invalid election result on this node: " + result);
            }
        }
        // Election is not transactional: another node may have set a leader while this election
        // ran. If there was no leader before and there is one now, keep it instead of overwriting
        // it with the local result.
        Node sanity = getLeader();
        if ((currentLeader == null) && (sanity != null))
        {
            logger.warn(getLogPrefix() + "leader modified from null to " + sanity +
                " during election process. Ignoring local election results");
        } else
        {
            // put returns the previous value, which is only logged; writing the same leader again
            // still raises an update event, which updated() then ignores because old and new hosts
            // are equal.
            Nullable<Host> replaced = leaderMap.put(leaderKey, newLeader);
            logger.info(getLogPrefix() + "Leader replaced: " + replaced + ", new leader: " +
                newLeader);
        }
    }
    
    private String getLogPrefix()
    {
        return "[Election namespace: " + this.namespace.getValue() + "] - ";
    }
    
    /**
     * Adds the local host and reruns the election; a ServiceNotAvailableException from the map or
     * the election is logged rather than passed back to the authority.
     */
    @Override
    public void eligible()
    {
        if (isStopped.get())
        {
            return;
        }
        try
        {
            updateEligiblityMap(self, EligibiltyMapUpdate.ADD);
        } 
        catch (ServiceNotAvailableException ex)
        {
            logger.warn("Service not availble", ex);
        }
    }
    
    @Override
    public void notEligible()
    {
        if (isStopped.get())
        {
            return;
        }
        try
        {
            updateEligiblityMap(self, EligibiltyMapUpdate.REMOVE);
        } catch (ServiceNotAvailableException ex)
        {
            logger.warn("Service not availble", ex);
        }
    }
    
    @Override
    public void onJoin(Node node)
    {
        if (isStopped.get())
        {
            return;
        }
        try
        {
            // A join does not change the eligibility map; it only reruns the election so that a
            // node whose host was already eligible can now become a candidate.
            runElection();
        } catch (ServiceNotAvailableException ex)
        {
            logger.warn("Service not availble", ex);
        }
    }
    
    @Override
    public void onLeave(Node node)
    {
        if (isStopped.get())
        {
            return;
        }
        logger.debug(getLogPrefix() + "onLeave() Received in ElectionService for " + node.getHost());
        try {
            // Every node that sees the leave removes the departed host's entry, so the removal can
            // repeat across the cluster; a repeat only logs at debug level and still runs an
            // election.
            updateEligiblityMap(node.getHost(), EligibiltyMapUpdate.REMOVE);
        } 
        catch (ServiceNotAvailableException ex)
        {
            logger.warn("Service not availble", ex);
        }
    }
    
    private enum EligibiltyMapUpdate { ADD, REMOVE }
    
    private void updateEligiblityMap(Host host, EligibiltyMapUpdate update)
    {
        // Without an eligibility map there is nothing to update or elect on, so the call only logs
        // an error and returns.
        if (systemEligibilityMap == null)
        {
            logger.error(getLogPrefix() + "Invalid eligibility map");
            return;
        }
        switch (update)
        {
        // Both branches run an election even when the map did not change, so a repeated eligible()
        // call still re-evaluates the leader.
        case ADD:
            if (systemEligibilityMap.containsKey(host))
            {
                logger.debug(getLogPrefix() + "Node " + host + " found. Election will still run.");
            } else
            {
                // The value carries no data; only the key matters to getCandidates, isValidLeader
                // and getEligibleNodes.
                systemEligibilityMap.put(host, Nullable.nullValue());
                logger.info(getLogPrefix() + "Adding eligible node: " + host);
            }

            runElection();
            break;
        case REMOVE:
            if (systemEligibilityMap.containsKey(host))
            {
                systemEligibilityMap.remove(host);
                logger.info("Removed ineligible node: " + host);
            } else
            {
                logger.debug(getLogPrefix() + "Node " + host + " not found. Election will still run.");
            }
            runElection();
            break;
        }
    }
    
    public void dumpState(Writer writer)
    {
        // Writes the leader as the raw stored Nullable, then the whole leader map, the eligible
        // configured nodes, the eligibility keys and the active nodes, each line prefixed with the
        // namespace.
        PrintWriter printer = new PrintWriter(writer);
        printer.println();
        printer.println(getLogPrefix() + "Leader: " + leaderMap.get(leaderKey));
        printer.println(getLogPrefix() + "LeaderMap: " + leaderMap.entrySet());
        printer.println(getLogPrefix() + "Eligible Nodes: " + getEligibleNodes());
        printer.println(getLogPrefix() + "EligibilityMap: " + systemEligibilityMap.keySet());
        printer.println(getLogPrefix() + "Active nodes: " + getActiveNodes());
    }

    /**
     * Unlike getCandidates, this filters configured nodes rather than active ones, so it can list
     * eligible nodes that are currently down; it is used only for logging and dumpState.
     */
    private Set<Node> getEligibleNodes()
    {
        Set<Node> eligibleNodes = new HashSet<Node>();
        for (Node node : getConfiguredNodes())
        {
            if (systemEligibilityMap.containsKey(node.getHost()))
            {
                eligibleNodes.add(node);
            }
        }
        return eligibleNodes;
    }
}
