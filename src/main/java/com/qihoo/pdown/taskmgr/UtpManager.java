/*
 * Routes uTP packets between the tracker agent and UtpConnection objects. processPacket reads a
 * TaskHeader and matches remote address and connection id against the connections list, and a
 * reset closes the matching connection. A non-SYN packet that matches nothing is remembered in
 * pendingConnections and answered once with a reset. A SYN from an unknown address builds an
 * accepting connection. expirePending forgets remembered sources after 10000 ticks, and all
 * sending goes through sendPacket.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;

import com.qihoo.pdown.uitls.Config;

public class UtpManager {
    // Packet source of an unknown connection that was answered with a reset.
    class PendingConnection {
        InetSocketAddress address;
        /**
         * Tick of the latest packet from this source; expirePending measures age from it.
         */
        long time;
        short sequenceNumber;
        short connectionId;
    };

    /**
     * Searched linearly by processPacket; add and remove compare entries with equals through
     * contains.
     */
    LinkedList<UtpConnection> connections;
    LinkedList<PendingConnection> pendingConnections;

    /**
     * Obtained lazily from Engine by sendPacket and kept once non-null.
     */
    CTrackerAgent trackerAgent = null;

    public UtpManager() {
        connections = new LinkedList<>();
        pendingConnections = new LinkedList<>();
    }

    /**
     * Returns false for a connection already listed, so the list holds no duplicates.
     */
    boolean addConnection(UtpConnection conn) {
        boolean ret = false;

        if (connections.contains(conn)) {
            ret = false;
        } else {
            connections.addLast(conn);
            ret = true;
        }

        return ret;
    }

    boolean removeConnection(UtpConnection conn) {
        boolean ret = false;

        if (!connections.contains(conn)) {
            ret = false;
        } else {
            connections.remove(conn);
            ret = true;
        }

        return ret;
    }

    /**
     * The assert only fires with assertions enabled; a null address otherwise returns false. ret
     * only reflects that an agent was found, not the outcome of sendTrackerData.
     */
    boolean sendPacket(byte[] data, int len, InetSocketAddress address) {
        boolean ret = false;

        assert (address != null);

        if (address != null) {
            if (trackerAgent != null) {
                trackerAgent.sendTrackerData(data, len, address);
                ret = true;
            } else {
                trackerAgent = Engine.getTrackerAgent();
                if (trackerAgent != null) {
                    trackerAgent.sendTrackerData(data, len, address);
                    ret = true;
                }
            }
        }

        return ret;
    }

    boolean processPacket(byte[] data, int len, InetSocketAddress address) {
        boolean ret = false;

        TaskHeader header = new TaskHeader();
        if (!header.parse(data)) {
            ret = false;
            return ret;
        }

        // The low four bits must be 1, and the high four give the packet type. Example: type byte
        // 0x41 gives type 4.
        if ((header.type & 0x0f) != 1)
            return ret;

        byte type = (byte) (header.type >> 4);
        // In this header, flags carries the connection id and reserved1 the sequence number.
        short cid = header.flags;
        short seq_nr = header.reserved1;

        for (UtpConnection iter : connections) {
            if (Config.isSameAddress(iter.getRemoteAddress(), address)) {
                // A reset may name either of the connection's ids. Its close code differs
                // depending on whether the connection was still waiting for its SYN answer.
                if (type == eutp_st.ST_RESET.ordinal()
                        && (iter.getSendConnId() == cid || iter.getRecvConnId() == cid)) {
                    if (iter.getState() == CONN_STATE.CS_SYN_SENT) {
                        iter.closeWithError(60005);
                    } else {
                        iter.closeWithError(60006);
                    }
                    return true;
                }

                // A SYN from a known address leaves the loop and is then ignored below, because
                // the SYN branch finds the address again.
                if (type == eutp_st.ST_SYN.ordinal()) {
                    break;
                }

                // Other packets go to the first connection whose receive id matches.
                if (iter.getRecvConnId() != cid)
                    continue;
                return iter.processPacket(data, len, address);
            }
        }

        if (type != eutp_st.ST_SYN.ordinal()) {
            // A repeat from a source already answered refreshes its time and gets no second reset.
            for (PendingConnection iter : pendingConnections) {
                if (iter.connectionId == cid && Config.isSameAddress(iter.address, address)
                        && seq_nr == iter.sequenceNumber) {
                    iter.time = Config.getTickCount();
                    return true;
                }
            }

            // With more than 1000 remembered sources, new ones are dropped without a reply.
            if (pendingConnections.size() > 1000) {
                return true;
            }

            PendingConnection pc = new PendingConnection();
            pc.address = address;
            pc.sequenceNumber = seq_nr;
            pc.connectionId = cid;
            pc.time = Config.getTickCount();
            pendingConnections.addLast(pc);

            // The double is converted to int and then keeps only its low 16 bits, so the value is
            // an arbitrary short.
            short sn = (short) (Math.random() * (1000 * 1000 * 1000));
            sendReset(cid, seq_nr, sn, address);

            // false tells the caller the packet reached no connection.
            return false;
        } else {
            boolean found = false;
            for (UtpConnection iter : connections) {
                if (Config.isSameAddress(iter.getRemoteAddress(), address)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The accepting connection has no PeerConnection; after its SYN is processed it is
                // marked connected and answered with a state packet.
                UtpConnection newConn = new UtpConnection(null);

                newConn.tryAccept(address);
                newConn.processPacket(data, len, address);
                newConn.setState(CONN_STATE.CS_CONNECTED);
                newConn.sendState(true);
            }
        }

        return ret;
    }

    /**
     * Puts the peer's connection id in flags, its sequence number in reserved3 and ack_nr in
     * reserved1, the field read as the sequence number on input.
     */
    boolean sendReset(short cid, short seq_nr, short ack_nr,
                      InetSocketAddress address) {
        boolean ret = false;
        TaskHeader header = new TaskHeader();
        header.magic = 0;
        header.type = (byte) (((eutp_st.ST_RESET.ordinal()) << 4) | 1);
        header.subtype = 0;
        header.flags = cid;
        header.reserved3 = seq_nr;
        header.reserved1 = ack_nr;
        header.checksum = 0;
        header.reserved2 = 0;
        header.fileId = 0;
        header.sessionId = 0;

        byte[] value = header.toBytes();

        ret = sendPacket(value, value.length, address);

        return ret;
    }

    /**
     * Also writes ms into the shared Config.tickCount before comparing. Example: an entry seen at
     * 5000 is removed once ms reaches 15000. Returns how many entries were removed.
     */
    int expirePending(long ms) {
        int count = 0;
        Config.tickCount = ms;
        Iterator<PendingConnection> it = pendingConnections.iterator();
        while (it.hasNext()) {
            PendingConnection item = it.next();
            long elapsed = Config.tickCount - item.time;

            if (elapsed >= 10000L) {
                it.remove();
                count++;
            }
        }

        return count;
    }
};
