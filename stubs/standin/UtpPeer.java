/*
 * Stand-in for a pdown peer on 127.0.0.1 (UDP) that holds one whole file. It speaks the engine's
 * uTP variant as UtpConnection writes and reads it: a 30-byte big-endian header (int 0, int
 * checksum of bytes 8.., byte type<<4|1, byte extension, short connection id, int time stamp,
 * int delay, int window, short seq, short ack, short payload length); a SYN is answered with a
 * STATE, each in-order DATA packet is acked. On that stream it speaks the "360P protocol" peer
 * messages of PeerConnection: the 68-byte handshake, then length-prefixed messages; it answers
 * the handshake with its own, a full bitfield (5), interested (2) and unchoke (1), and each request (6: index,
 * begin, length) with a piece (7: index, begin, bytes). Its own packets are resent when not acked.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UtpPeer {
    private static final int HEADER = 30;
    private static final int ST_DATA = 0;
    private static final int ST_STATE = 2;
    private static final int ST_SYN = 4;
    private static final int PAYLOAD = 1400;

    private final DatagramSocket socket;
    private final byte[] data;
    private final int pieceSize;
    private final byte[] infoHash;
    private final AtomicInteger blocksServed = new AtomicInteger();
    private volatile int corruptPiece = -1;

    private SocketAddress engine;
    private short connectionId;
    private short ackNr;
    private short seqNr = 100;
    private boolean gotHandshake;
    private ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private final TreeMap<Integer, byte[]> unacked = new TreeMap<Integer, byte[]>();
    private long lastProgress;

    /** Starts a peer serving data in pieces of pieceSize for the file of infoHash. */
    public UtpPeer(byte[] data, int pieceSize, byte[] infoHash) throws IOException {
        this.data = data;
        this.pieceSize = pieceSize;
        this.infoHash = infoHash;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        socket.setSoTimeout(200);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "standin-utp-peer");
        thread.setDaemon(true);
        thread.start();
    }

    public InetSocketAddress address() {
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    /** The next block served from piece is sent with one byte flipped. */
    public void corruptOnce(int piece) {
        corruptPiece = piece;
    }

    /** Piece messages sent so far. */
    public int blocksServed() {
        return blocksServed.get();
    }

    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    resendIfStalled();
                    continue;
                }
                ByteBuffer packet = ByteBuffer.wrap(in.getData(), 0, in.getLength());
                if (in.getLength() < HEADER || packet.getInt(0) != 0 || (packet.get(8) & 0x0F) != 1) {
                    continue;
                }
                int type = (packet.get(8) >> 4) & 0x0F;
                short seq = packet.getShort(24);
                if (type == ST_SYN) {
                    engine = in.getSocketAddress();
                    connectionId = packet.getShort(10);
                    ackNr = seq;
                    gotHandshake = false;
                    stream = new ByteArrayOutputStream();
                    unacked.clear();
                    send(ST_STATE, new byte[0], 0, 0);
                    continue;
                }
                if (!in.getSocketAddress().equals(engine)) {
                    continue;
                }
                acked(packet.getShort(26));
                if (type != ST_DATA) {
                    continue;
                }
                if (seq == (short) (ackNr + 1)) {
                    ackNr = seq;
                    int start = skipExtensions(packet, in.getLength());
                    stream.write(in.getData(), start, in.getLength() - start);
                    send(ST_STATE, new byte[0], 0, 0);
                    handleStream();
                } else {
                    send(ST_STATE, new byte[0], 0, 0);
                }
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Each extension is [next type][length][data]; the chain starts when byte 9 is not 0. */
    private static int skipExtensions(ByteBuffer packet, int length) {
        int pos = HEADER;
        int extension = packet.get(9);
        while (extension != 0 && pos + 2 <= length) {
            extension = packet.get(pos);
            pos += 2 + (packet.get(pos + 1) & 0xFF);
        }
        return Math.min(pos, length);
    }

    private void handleStream() throws IOException {
        byte[] bytes = stream.toByteArray();
        int pos = 0;
        if (!gotHandshake) {
            if (bytes.length < 68) {
                return;
            }
            gotHandshake = true;
            pos = 68;
            // the engine consumes each chunk whole before the handshake, so every message goes alone
            sendStream(handshake());
            int pieces = (data.length + pieceSize - 1) / pieceSize;
            byte[] bitfield = new byte[(pieces + 7) / 8];
            for (int i = 0; i < pieces; i++) {
                bitfield[i >> 3] |= (byte) (0x80 >> (i & 7));
            }
            sendStream(ByteBuffer.allocate(5 + bitfield.length).putInt(1 + bitfield.length).put((byte) 5).put(bitfield).array());
            // the engine requests only from a peer that said interested (PeerManager.markPeerActive)
            sendStream(ByteBuffer.allocate(5).putInt(1).put((byte) 2).array());
            sendStream(ByteBuffer.allocate(5).putInt(1).put((byte) 1).array());
        }
        while (bytes.length - pos >= 4) {
            if (bytes[pos] == 19 && bytes.length - pos >= 68) {
                // the engine repeats its handshake when it marks the peer active
                pos += 68;
                continue;
            }
            int size = ByteBuffer.wrap(bytes, pos, 4).getInt();
            if (bytes.length - pos - 4 < size) {
                break;
            }
            if (size >= 13 && bytes[pos + 4] == 6) {
                ByteBuffer request = ByteBuffer.wrap(bytes, pos + 5, 12);
                servePiece(request.getInt(), request.getInt(), request.getInt());
            }
            pos += 4 + size;
        }
        stream = new ByteArrayOutputStream();
        stream.write(bytes, pos, bytes.length - pos);
    }

    private byte[] handshake() {
        ByteBuffer out = ByteBuffer.allocate(68);
        out.put((byte) 19).put("360P protocol".getBytes());
        out.position(28);
        out.put(infoHash).put("360P0000standinpeer1".getBytes());
        return out.array();
    }

    private void servePiece(int index, int begin, int length) throws IOException {
        long offset = (long) index * pieceSize + begin;
        if (index < 0 || begin < 0 || length <= 0 || offset + length > data.length) {
            return;
        }
        byte[] block = new byte[length];
        System.arraycopy(data, (int) offset, block, 0, length);
        if (corruptPiece == index) {
            corruptPiece = -1;
            block[0] ^= 1;
        }
        blocksServed.incrementAndGet();
        sendStream(ByteBuffer.allocate(13 + length).putInt(9 + length).put((byte) 7).putInt(index).putInt(begin).put(block).array());
    }

    /** Splits a message over DATA packets of at most PAYLOAD bytes. */
    private void sendStream(byte[] message) throws IOException {
        for (int pos = 0; pos < message.length; pos += PAYLOAD) {
            int length = Math.min(PAYLOAD, message.length - pos);
            byte[] packet = send(ST_DATA, message, pos, length);
            unacked.put(seqNr & 0xFFFF, packet);
            seqNr++;
            if (unacked.size() % 16 == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private byte[] send(int type, byte[] payload, int offset, int length) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(HEADER + length);
        out.putInt(0).putInt(0).put((byte) (type << 4 | 1)).put((byte) 0).putShort(connectionId)
                .putInt((int) System.currentTimeMillis()).putInt(0).putInt(1 << 20)
                .putShort(seqNr).putShort(ackNr).putShort((short) length).put(payload, offset, length);
        byte[] packet = out.array();
        int sum = 0;
        for (int i = 8; i < packet.length; i++) {
            sum = (sum * 31 + (packet[i] & 0xFF)) & 0x7FFFFFFF;
        }
        ByteBuffer.wrap(packet).putInt(4, sum);
        socket.send(new DatagramPacket(packet, packet.length, engine));
        lastProgress = System.currentTimeMillis();
        return packet;
    }

    /** Drops the packets up to and including ack (16-bit wrap-around). */
    private void acked(short ack) {
        while (!unacked.isEmpty()) {
            int first = unacked.firstKey();
            if ((short) (ack - first) < 0) {
                break;
            }
            unacked.remove(first);
            lastProgress = System.currentTimeMillis();
        }
    }

    private void resendIfStalled() throws IOException {
        if (unacked.isEmpty() || System.currentTimeMillis() - lastProgress < 300) {
            return;
        }
        for (Map.Entry<Integer, byte[]> entry : unacked.entrySet()) {
            socket.send(new DatagramPacket(entry.getValue(), entry.getValue().length, engine));
        }
        lastProgress = System.currentTimeMillis();
    }
}
