/*
 * Stand-in for the pdown tracker on 127.0.0.1 (UDP), speaking the messages CTrackerAgent sends
 * and parses: header "short length, short command, int transaction id", big-endian. A login
 * (0x0301) is answered with the 16-byte OK reply; a file query (0x0350: peer id, then the 20-byte
 * info hash) with the 44-byte header and one 20-byte record (12-byte peer id tail, IPv4, port,
 * NAT type, status) per peer registered for that hash. Heartbeats and keep-alives get no answer.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackerPeer {
    private static final int CMD_LOGIN = 0x0301;
    private static final int CMD_FILE_QUERY = 0x0350;
    private static final int NAT_TYPE_OPEN = 1;

    private static DatagramSocket socket;
    private static final Map<String, List<InetSocketAddress>> peers = Collections.synchronizedMap(new HashMap<String, List<InetSocketAddress>>());
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int logins;

    private TrackerPeer() {
    }

    /** Starts the tracker once and returns its UDP port. */
    public static synchronized int start() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve();
                }
            }, "standin-tracker");
            thread.setDaemon(true);
            thread.start();
        }
        return socket.getLocalPort();
    }

    /** Lists peer as holding the file whose info hash is hash (40 hex digits). */
    public static void addPeer(String hash, InetSocketAddress peer) {
        synchronized (peers) {
            List<InetSocketAddress> list = peers.get(hash.toUpperCase());
            if (list == null) {
                list = new ArrayList<InetSocketAddress>();
                peers.put(hash.toUpperCase(), list);
            }
            list.add(peer);
        }
    }

    /** Info hashes queried so far, upper-case hex. */
    public static List<String> queries() {
        synchronized (queries) {
            return new ArrayList<String>(queries);
        }
    }

    public static int logins() {
        return logins;
    }

    private static void serve() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                ByteBuffer request = ByteBuffer.wrap(in.getData(), 0, in.getLength());
                if (in.getLength() < 8) {
                    continue;
                }
                request.getShort();
                int command = request.getShort() & 0xFFFF;
                int transaction = request.getInt();
                byte[] reply = null;
                if (command == CMD_LOGIN) {
                    logins++;
                    reply = ByteBuffer.allocate(16).putShort((short) 16).putShort((short) CMD_LOGIN)
                            .putInt(transaction).putInt(1).putShort((short) 0).put((byte) 0).put((byte) 0).array();
                } else if (command == CMD_FILE_QUERY && in.getLength() >= 48) {
                    byte[] hash = new byte[20];
                    System.arraycopy(in.getData(), 28, hash, 0, 20);
                    String hex = hex(hash);
                    queries.add(hex);
                    List<InetSocketAddress> list;
                    synchronized (peers) {
                        list = peers.containsKey(hex) ? new ArrayList<InetSocketAddress>(peers.get(hex)) : new ArrayList<InetSocketAddress>();
                    }
                    ByteBuffer out = ByteBuffer.allocate(44 + 20 * list.size());
                    out.putShort((short) out.capacity()).putShort((short) CMD_FILE_QUERY).putInt(transaction).put(hash);
                    out.put((byte) 0).put((byte) 0).put((byte) list.size()).put((byte) 255).putInt(0).putInt(list.size()).putInt(0);
                    for (int i = 0; i < list.size(); i++) {
                        byte[] idTail = new byte[12];
                        idTail[11] = (byte) (i + 1);
                        out.put(idTail).put(list.get(i).getAddress().getAddress()).putShort((short) list.get(i).getPort())
                                .put((byte) NAT_TYPE_OPEN).put((byte) 0);
                    }
                    reply = out.array();
                }
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
