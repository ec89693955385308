package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.DataBuffer;
import com.qihoo.pdown.uitls.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class AsyncNetwork implements Runnable {
    private Selector selector;
    /**
     * Channel-to-handler registry; dealWithMsg compares connections.get(channel) with msg.handler
     * so that requests for a socket that has since been closed or replaced are ignored.
     */
    private HashMap<SelectableChannel, ChannelHandler> connections = new HashMap();
    /**
     * Request queue filled by any thread and drained only by the network thread in dealWithMsg; it
     * stays null until init runs.
     */
    private DataBuffer buffer = null;
    private Set<HttpTask> tasks = new HashSet();

    /**
     * Cap on the number of tasks that report isConnHalf, enforced by scheduleTasks and
     * isTaskLimitReached.
     */
    private final int maxTasks = 8;
    private long lastTaskCheckTime = System.currentTimeMillis();
    private long lastTimerTime = System.currentTimeMillis();
    private long lastSpeedCheckTime = System.currentTimeMillis();
    /**
     * Set by updateSpeedLimit when the cache is full; while true, processSelect skips reads and
     * sleeps 10 ms for each selected key.
     */
    private boolean speedLimited = false;
    private boolean running = true;
    private Semaphore shutdownSignal;
    /**
     * Per-second byte cap, e.g. networkLimitKb 512 gives 524288; a change in Config is detected in
     * onTimer and updateSpeedLimit by comparing against this value.
     */
    private long speedLimit = Config.networkLimitKb * 1024;
    /**
     * Bytes that reads may still consume before the next updateSpeedLimit; processSelect subtracts
     * each positive handleEvent result.
     */
    private long bytesAllowance = Config.networkLimitKb * 1024;
    /**
     * Bytes granted so far in the current second; onTimer zeroes it once per second.
     */
    private long bytesThisSecond = 0;

    private UtpManager timerListener = null;


    /**
     * Must be called before any async* method, since buffer and selector are null until here; the
     * thread is started even if opening the selector failed.
     */
    public  void init(){
        timerListener = Engine.getUtpMgr();
        try{
            Selector selector1;
            buffer = new DataBuffer(2048);
            // The IPv4 preference properties are set before the selector and any channel are
            // opened in this class.
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
            selector1 = Selector.open();
            selector = selector1;
        }catch (Exception e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork init error:"+sw.toString());
            }
        }
        Thread T_NetWork =  new Thread(this);
        T_NetWork.start();
    }


    /**
     * Drains the queue until a dequeue returns null. On the first pass with no connections it
     * waits 100 ms. After that it polls without waiting while Config.taskCount > 0, and otherwise
     * waits up to 5 s for each message, so an idle engine blocks here between passes of run.
     */
    private void dealWithMsg(){
        try {
            SocketChannel socketChannel;
            DatagramChannel datagramChannel;
            ChannelHandler pHandler;
            boolean first = true;
            // When there are no connections, wait briefly for the first message.
            for (;;)
            {
                AsyncMsg msg;
                if (first && connections.size() == 0)
                {
                    first = false;
                    msg = (AsyncMsg) buffer.dequeue(100L);
                } else{
                    msg = null;
                }

                if (msg == null)
                    if (Config.taskCount > 0)
                    {
                        msg = (AsyncMsg) buffer.dequeue(0L);
                    }
                    else
                    {
                        msg = (AsyncMsg) buffer.dequeue(5*1000L);
                    }
                // A null result means the wait timed out with nothing queued, which ends this
                // drain so run can go on to processSelect.
                if (msg == null) break;
                if (msg.type == eAsyncNetworkMsg.eAsyncCreateTCPSocket){ //创建tcp socket
                    // connection might have already been closed, check it
                    if (!msg.handler.closed){
                        socketChannel = SocketChannel.open();
                        msg.handler.channel = socketChannel;
                        // add to connection list
                        connections.put(socketChannel, msg.handler);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPSocket){
                    // Non-blocking UDP channel mapped to its handler but not registered with the
                    // selector here.
                    datagramChannel = DatagramChannel.open();
                    datagramChannel.configureBlocking(false);
                    msg.handler.channel = datagramChannel;
                    connections.put(datagramChannel, msg.handler);
                }else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket){
                    // A tracker socket replaces any earlier channel of the handler: the old one is
                    // closed, its key cancelled and its map entry removed before a new channel is
                    // bound.
                    if(msg.handler.channel != null){
                        msg.handler.channel.close();
                        SelectionKey sk = msg.handler.channel.keyFor(selector);
                        if(sk != null){
                            sk.cancel();
                        }
                        connections.remove(msg.handler.channel);
                    }
                    datagramChannel = DatagramChannel.open();
                    datagramChannel.configureBlocking(false);
                    msg.handler.channel = datagramChannel;
                    DatagramSocket sock = datagramChannel.socket();
                    int nIndex = 10;
                    int portChange = 0;
                    // retry binding on a random port offset
                    while (nIndex-- > 0) {
                        try {
                            sock.bind(msg.handler.localAddress);
                            break;
                        } catch (SocketException e) {
                            // The offset lies in 0..1023, e.g. Math.random() = 0.5 gives 500000 %
                            // 1024 = 288.
                            portChange = (int)(Math.random() * 1000 * 1000) % (1024);
                            msg.handler.localAddress = new InetSocketAddress(InetAddress.getByAddress(Config.localAddressBytes), Config.udpBasePort + portChange);
                        }
                    }
                    // The base port moves by the last offset tried, which stays 0 when the first
                    // bind succeeds.
                    Config.udpBasePort += portChange;
                    // Write readiness lets processSelect's state 1 branch send the tracker
                    // request, and that branch then narrows the interest to OP_READ.
                    datagramChannel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
                    connections.put(datagramChannel, msg.handler);
                }else if (msg.type == eAsyncNetworkMsg.eAsyncConnect){
                    // connection might have already been closed, check it
                    pHandler = connections.get(msg.handler.channel);
                    // Connect only if the map still holds this exact handler for its channel, so a
                    // stale request for a replaced or removed socket is dropped.
                    if (pHandler == msg.handler){
                        // connect
                        msg.handler.onConnected(msg.handler.remoteAddress);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncCloseSocket){ //关闭socket
                    // Closes the channel, cancels its key and drops its map entry so that neither
                    // processSelect nor onTimer sees it again.
                    msg.handler.setInterest(0);
                    socketChannel = (SocketChannel) msg.handler.channel;
                    if(socketChannel != null){
                        socketChannel.close();
                        SelectionKey sk = socketChannel.keyFor(selector);
                        if(sk != null){
                            sk.cancel();
                        }
                        connections.remove(socketChannel);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncCloseUTPSocket){ //关闭UDP socket
                    // Closing the datagram channel also cancels its selector keys under NIO rules;
                    // a failed close is logged, and the entry is removed either way.
                    DatagramChannel socket = (DatagramChannel) msg.handler.channel;
                    msg.handler.setInterest(0);

                    try {
                        socket.close();
                    } catch (IOException e) {
                        if(Config.debug){
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Logger.error("CAsyncNetwork CloseSocke error:"+sw.toString());
                        }
                    }
                    connections.remove(socket);
                }else if(msg.type == eAsyncNetworkMsg.eAsyncSendMsg){
                    if(msg.handler != null) {
                        pHandler = connections.get(msg.handler.channel);
                        // Data reaches onRead only while the handler is still the one mapped to
                        // its channel.
                        if (pHandler == msg.handler) {
                            msg.handler.onRead(msg.data);
                        }
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsg) {
                    if(msg.handler != null) {
                        msg.handler.read(msg.payload, 0, msg.length);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsgTo) {
                    if(msg.handler != null) {
                        msg.handler.write(msg.payload, 0, msg.length);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eAsyncDNS) {
                    // DNS results are dropped when empty, when there is no handler, or when the
                    // handler has already closed.
                    if(msg.addresses.length > 0 && msg.handler != null && !msg.handler.closed){
                        msg.handler.onResolved(msg.addresses);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eSyncCloseSocket){ //关闭 TCP_socket
                    msg.handler.setInterest(0);
                    socketChannel = (SocketChannel) msg.handler.channel;
                    if(socketChannel != null){
                        socketChannel.close();
                        SelectionKey sk = socketChannel.keyFor(selector);
                        if(sk != null){
                            sk.cancel();
                        }
                        connections.remove(socketChannel);
                    }
                }else if(msg.type == eAsyncNetworkMsg.eSyncUninit){
                    // run checks running only after this drain and the following processSelect,
                    // then releases this semaphore.
                    shutdownSignal = msg.signal;
                    running = false;
                }
            }
        } catch (InterruptedException e) {
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork DealwithMsg error:"+sw.toString());
            }
        }catch (IOException e1) {
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e1.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork DealwithMsg error:"+sw.toString());
            }
        }
    }


    private void updateSpeedLimit()throws InterruptedException{
        int download;
        int upload;

        if (Config.downloadLimit > Config.uploadLimit) {
            download = Config.downloadLimit;
            upload = Config.downloadLimit;
        } else {
            upload = Config.uploadLimit;
            download = Config.uploadLimit;
        }

        // Outstanding bytes default to defaultCacheSize when either manager is missing; otherwise
        // they are queued minus processed plus disk bytes sent minus dropped.
        long totalMemUsed = Config.getMemoryUsed(3);

        TaskManager taskManager = Engine.getTaskMgr();

        DiskMsgMgr diskMsgMgr = Engine.getDiskMgr();

        long downUploadSize = Config.defaultCacheSize;

        if (taskManager != null){
            if (diskMsgMgr != null)
                downUploadSize = taskManager.getQueuedBytes() - taskManager.getProcessedBytes() + diskMsgMgr.getBytesSent() - diskMsgMgr.getBytesDropped();
        }
        // A changed Config limit resets both the cap and the current allowance.
        if(speedLimit != Config.networkLimitKb * 1024)
        {
            speedLimit = Config.networkLimitKb * 1024;
            bytesAllowance = speedLimit;
        }

        // Worked case: a 3145728-byte max cache, 1048576 outstanding and a 524288 cap give
        // allowance min(2097152, 524288 − bytesThisSecond). Subtracting the unspent allowance
        // first leaves bytesThisSecond equal to the bytes actually read, e.g. 524288 granted with
        // 400000 left gives 124288 used, so the next grant is at most 400000.
        if (downUploadSize < Config.maxCacheSize) {

            if(bytesThisSecond > 0){
                bytesThisSecond -= (long)bytesAllowance;
            }
            bytesAllowance = Config.maxCacheSize - downUploadSize;

            long maxAllowance = (long) speedLimit - bytesThisSecond;

            if (bytesAllowance > maxAllowance)
            {
                bytesAllowance = maxAllowance;
            }
            bytesThisSecond += bytesAllowance;
            speedLimited = false;
        }
        else
        {
            // A full cache blocks all reads until a later update finds room again.
            speedLimited = true;
            bytesAllowance = 0;
        }
    }
    /**
     * Called on each run pass that passes the activity check; the speed update runs at most every
     * ~100 ms, and the handler timers run about once per second.
     */
    public int onTimer()throws InterruptedException{
        ChannelHandler pHandler;
        long currentTime = System.currentTimeMillis();

        // reset the timers if the clock went backwards
        if (currentTime < lastTimerTime)
        {
            lastTaskCheckTime = currentTime;
            lastTimerTime = currentTime;
        }
        if (currentTime < lastSpeedCheckTime)
        {
            lastSpeedCheckTime = currentTime;
        }
        // A limit change forces an immediate update even inside the 100 ms window.
        if (currentTime - lastSpeedCheckTime > 100 || speedLimit != Config.networkLimitKb * 1024){

            lastSpeedCheckTime = currentTime;
            updateSpeedLimit();

        }
        if (currentTime - lastTimerTime > 1000){
            // UDP timers ( once per second )
            if (timerListener != null)
                timerListener.expirePending(currentTime);

            if(Config.debug){
                TaskManager taskManager = Engine.getTaskMgr();

                DiskMsgMgr diskMsgMgr = Engine.getDiskMgr();

                long downUploadSize = -1;

                if (taskManager != null){
                    if (diskMsgMgr != null)
                        downUploadSize = taskManager.getQueuedBytes() - taskManager.getProcessedBytes() + diskMsgMgr.getBytesSent() - diskMsgMgr.getBytesDropped();
                }
                Logger.debug("AsyncNetwork Ontimer"+"  NetworkLimitSpeed:"+speedLimit+" CacheDatasize:"+ downUploadSize+" BytesBySecond:"+bytesThisSecond);
            }
            // Zeroing the per-second count gives updateSpeedLimit the full cap again.
            bytesThisSecond = 0;
            lastTimerTime = currentTime;
            // Iterator.remove lets closed handlers be reaped during the walk without a
            // ConcurrentModificationException; open handlers get onTimeout with the current time
            // instead.
            Iterator<Map.Entry<SelectableChannel, ChannelHandler>> iterator = connections.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SelectableChannel, ChannelHandler> entry = iterator.next();
                SelectableChannel socketChannel = entry.getKey();
                pHandler = entry.getValue();

                if (pHandler.closed){
                    try{
                        socketChannel.close();
                    } catch (IOException e) {
                        if(Config.debug){
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Logger.error("CAsyncNetwork Ontimer socketChannel.close error:"+sw.toString());
                        }
                    }
                    SelectionKey sk = socketChannel.keyFor(selector);
                    if(sk != null){
                        sk.cancel();
                    }
                    iterator.remove();
                }else{
                    pHandler.onTimeout(currentTime);
                }
            }
        }
        // Called on every timer pass; scheduleTasks applies its own 500 ms throttle.
        scheduleTasks();
        return 0;

    }


    /**
     * Starts a non-blocking connect only when the channel is neither connected nor pending. An
     * immediate success calls clearInterest(0); otherwise the key waits for OP_CONNECT and
     * processSelect completes it. Errors are logged only, and the result is always 0.
     */
    public int connect(ChannelHandler pHandler)
    {
        try {
            SocketChannel nSocket = (SocketChannel) pHandler.channel;
            if (!nSocket.isConnected() && !nSocket.isConnectionPending()) {
                if(Config.debug) Logger.debug("CAsyncNetwork Connect:");
                nSocket.configureBlocking(false);
                Boolean nRet = nSocket.connect(pHandler.remoteAddress);
                SelectionKey sk = nSocket.register(selector, SelectionKey.OP_READ);
                if (nRet) {
                    pHandler.clearInterest(0);
                } else {
                    // wait for the connection to complete
                    sk.interestOps(SelectionKey.OP_CONNECT);
                }
            } else {
                if(Config.debug) Logger.debug("CAsyncNetwork not Connect:");
            }
        }catch (Exception e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork Connect error:"+sw.toString());
            }
        }
        return 0;
    }
    /**
     * Opens and maps a TCP channel directly on the caller's thread, unlike the queued
     * eAsyncCreateTCPSocket path, and has no closed check; it returns false if opening fails.
     */
    public boolean createTcpSocket(ChannelHandler pHandler){
        try{
            SocketChannel nSocket = SocketChannel.open();
            pHandler.channel = nSocket;
            // add to connection list
            connections.put(nSocket, pHandler);
            return true;
        }catch (Exception e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork CreateTCPSocket error:"+sw.toString());
            }
            return false;
        }
    }

    @Override
    public void run() {
        long T_NetTimes = 0;
        while(running)
        {
            try {
                T_NetTimes++;
                // Timers and select run only while tasks are active or more than one connection
                // exists; otherwise they run on every 200th pass, e.g. passes 200, 400 and 600.
                if(Config.taskCount > 0 || connections.size() > 1 || T_NetTimes % 200 == 0){
                    onTimer();
                }
                dealWithMsg();
                if(Config.taskCount > 0 || connections.size() > 1 || T_NetTimes % 200 == 0){
                    processSelect();
                }
            } catch (OutOfMemoryError e) {
                if(Config.oomOccurred == 0){
                    Config.oomOccurred = 1;
                    Config.oomTime = System.currentTimeMillis();
                    Config.maxCacheSize = 3 * 1024 * 1024;
                    Config.networkLimitKb = 512;
                }
            } catch (Exception e) {
                if(Config.debug){
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Logger.error("CAsyncNetwork run error:"+sw.toString());
                }
            }
        }
        // shutting down
        shutdownSignal.release();
    }


    private void processSelect()throws InterruptedException, IOException{
        SocketChannel socketChannel = null;
        ChannelHandler pHandler = null;
        Iterator<SelectionKey> iterator = null;

        try {
            // Waits at most 10 ms so that queued messages and timers are not held up; no ready
            // keys means nothing to do.
            if(selector.select(10)==0){
                return;
            }
        }catch(java.lang.OutOfMemoryError e){
            Config.maxCacheSize = 3 * 1024 * 1024;
            Config.networkLimitKb = 512;
            if(Config.debug){
                Logger.error("select OutOfMemoryError");
            }
            return;
        }


        iterator = selector.selectedKeys().iterator();

        while (iterator.hasNext()) {

            SelectionKey key = iterator.next();
            // Keys must be removed from the selected set by hand, or they would be handled again
            // on the next select.
            iterator.remove();

            SelectableChannel rawChannel = key.channel();

            pHandler = connections.get(rawChannel);

            // Sleeping 10 ms for each key while throttled slows the loop until updateSpeedLimit
            // grants bytes again.
            if (speedLimited || bytesAllowance <= 0){
                Thread.sleep(10);
            }
            // A key whose channel has no handler, or whose handler has closed, is torn down at
            // once and not dispatched.
            if(pHandler == null || pHandler.closed){
                rawChannel.close();
                rawChannel.keyFor(selector).cancel();
                connections.remove(rawChannel);
                continue;
            }

            // Test whether the connection is in acceptable state
            if (key.isAcceptable()) {
                // Accept the connection and make it non-blocking
                socketChannel = ((ServerSocketChannel) key.channel()).accept();
                socketChannel.configureBlocking(false);
                // Register the new SocketChannel with our Selector, indicating
                // we'd like to be notified when there's data waiting to be read
                socketChannel.register(selector, SelectionKey.OP_READ);
            }

            // Test whether the key is valid
            if (key.isValid()) {
                // Process this key's data state
                if (key.isReadable() && !speedLimited && bytesAllowance > 0) {

                    SelectableChannel rawChannel1 = key.channel();
                    ChannelHandler pHandler1 = connections.get(rawChannel1);
                    if (pHandler1 != null) {
                        int nRet = pHandler1.handleEvent(0);
                        if(nRet > 0){
                            bytesAllowance -= nRet;
                        }
                        if (nRet == -1) {
                            key.cancel();
                            pHandler1.setInterest(-1);
                            continue;
                        }
                    }
                }

                // Test whether its writable state
                if (key.isValid() && key.isWritable()) {
                    SelectableChannel rawChannel1 = key.channel();
                    ChannelHandler pHandler1 = connections.get(rawChannel1);
                    if (pHandler1 != null) {
                        // State 0 sends through process and, once the socket is connected and the
                        // send didn't fail, narrows the interest to OP_READ; state 1 does the same
                        // for the tracker socket without a connection check.
                        if(pHandler1.state == 0){
                            int nRet = pHandler1.process(0);
                            socketChannel = (SocketChannel) key.channel();
                            if (socketChannel.isConnected() && nRet != -1) {
                                key.interestOps(SelectionKey.OP_READ);
                            }
                        }
                        if(pHandler1.state == 1){
                            if (Config.debug){
                                Logger.debug("Tracker isWritable:");
                            }
                            int nRet = pHandler1.process(0);
                            if(nRet != -1){
                                key.interestOps(SelectionKey.OP_READ);
                            }
                        }
                    }
                }

                // Test whether its connectable state
                if (key.isValid() && key.isConnectable()) {

                    SocketChannel socketChannel1 = (SocketChannel) key.channel();
                    // A failed finishConnect cancels the key and passes −1 to clearInterest, and
                    // processing moves on to the next key.
                    if (socketChannel1.isConnectionPending()) {
                        try {
                            socketChannel1.finishConnect();
                        } catch (Exception e) {
                            SelectableChannel rawChannel1 = key.channel();
                            ChannelHandler pHandler1 = connections.get(rawChannel1);
                            if (Config.debug){
                                Logger.error("finishConnect Exception");
                            }
                            key.cancel();
                            if (pHandler1 != null) {
                                pHandler1.clearInterest(-1);
                            }
                            continue;
                        }
                    }

                    SelectableChannel rawChannel1 = key.channel();
                    ChannelHandler pHandler1 = connections.get(rawChannel1);
                    if (pHandler1 != null) {
                        if (socketChannel1.isConnected()) {
                            pHandler1.clearInterest(0);
                            // Registering an already-registered channel again replaces its
                            // interest set, so after these two calls the key watches OP_WRITE; the
                            // write branch above switches it back to OP_READ after process.
                            socketChannel1.register(selector, SelectionKey.OP_READ);//监听读回调
                            socketChannel1.register(selector, SelectionKey.OP_WRITE);//监听写回调
                        }else{
                            // Not connected after the connectable event, so the handler gets −1.
                            pHandler1.clearInterest(-1);
                        }
                    }

                }
            }
        }
    }


    /**
     * Each async* poster builds one AsyncMsg and queues it for dealWithMsg on the network thread;
     * each returns true even when the put is interrupted, in which case the request is only
     * logged.
     */
    public boolean asyncCreateTCPSocket(ChannelHandler pHandler)
    {
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncCreateTCPSocket;
        msg.handler = pHandler;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
            }
        }
        return true;
    }
    public boolean asyncCreateUDPSocket(ChannelHandler pHandler)
    {
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncCreateUDPSocket;
        msg.handler = pHandler;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
            }
        }
        return true;
    }
    public boolean asyncCreateUDPTrackerSocket(ChannelHandler pHandler)
    {
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket;
        msg.handler = pHandler;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:"+sw.toString());
            }
        }
        return true;
    }

    public boolean asyncConnect(ChannelHandler pHandler){

        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncConnect;
        msg.handler = pHandler;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncConnect error:"+sw.toString());
            }
        }
        return true;
    }

    public boolean asyncCloseUTPSocket(ChannelHandler pHandler)
    {
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncCloseUTPSocket;
        msg.handler = pHandler;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncCloseUTPSocket error:"+sw.toString());
            }
        }
        return true;
    }

    /**
     * Queued with insertTail instead of put, and handled in dealWithMsg like an asynchronous TCP
     * close.
     */
    public boolean syncCloseSocket(ChannelHandler pHandler){
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eSyncCloseSocket;
        msg.handler = pHandler;
        try {
            buffer.insertTail(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork SyncCloseSocket InserTail error:"+sw.toString());
            }
        }
        return true;
    }
    public boolean asyncDns(ChannelHandler pHandler, InetAddress[] addresses){
        // A null address array is rejected here; an empty one is queued but dropped in
        // dealWithMsg.
        if(addresses == null){

            return false;
        }else{
            AsyncMsg msg = new AsyncMsg();
            msg.type = eAsyncNetworkMsg.eAsyncDNS;
            msg.handler = pHandler;
            msg.addresses = addresses;
            try {
                buffer.put(msg);
            }catch (InterruptedException e){
                if(Config.debug){
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Logger.error("CAsyncNetwork SyncCloseSocket AsyncDns error:"+sw.toString());
                }
            }
            return true;
        }
    }
    public boolean asyncSendMsg(ChannelHandler pHandler, byte[] data){
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncSendMsg;
        msg.handler = pHandler;
        msg.data = data;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
            }
        }
        return true;
    }

    /**
     * The payload and length go to handler.read on the network thread, without the stale-handler
     * check used for eAsyncSendMsg.
     */
    public boolean asyncUdpSendMsg(ChannelHandler pHandler, Object payload, int length){ //异步udp发送
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncUdpSendMsg;
        msg.handler = pHandler;
        msg.payload = payload;
        msg.length = length;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
            }
        }
        return true;
    }

    public boolean asyncUdpSendMsgTo(ChannelHandler pHandler, Object payload, int length){
        AsyncMsg msg = new AsyncMsg();
        msg.type = eAsyncNetworkMsg.eAsyncUdpSendMsgTo;
        msg.handler = pHandler;
        msg.payload = payload;
        msg.length = length;
        try {
            buffer.put(msg);
        }catch (InterruptedException e){
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork AsyncSendMsg error:"+sw.toString());
            }
        }
        return true;
    }

    /**
     * The set ignores duplicates; true means the task was newly added.
     */
    public boolean addTask(HttpTask task){
        if(tasks.contains(task) == false){
            tasks.add(task);
            return true;
        }
        return false;
    }
    public boolean removeTask(HttpTask task){
        return tasks.remove(task);
    }
    /**
     * Counts tasks reporting isConnHalf; the limit is reached at 8 or more.
     */
    public boolean isTaskLimitReached(){
        int nActiveTask = 0;
        for (HttpTask tmp_task : tasks) {
            if(tmp_task.isConnHalf()){//如果在正常下载，nActiveTask ++
                nActiveTask++;
            }
        }
        if(nActiveTask >= maxTasks){
            return true;
        }
        return false;
    }
    /**
     * At most every 500 ms, or when the clock has moved back or not advanced, this counts tasks
     * reporting isConnHalf and retries pending ones up to the free slots, e.g. 5 active allows 3
     * retryConnect calls. It returns false only when all slots are taken.
     */
    public boolean scheduleTasks() {

        long currentTime = System.currentTimeMillis();

        long interval = currentTime - lastTaskCheckTime;

        if (interval > 500 || interval <= 0) {

            lastTaskCheckTime = System.currentTimeMillis();
            int nActiveTask = 0;
            for (HttpTask tmp_task : tasks) {
                if (tmp_task.isConnHalf()) {
                    nActiveTask++;
                }
            }
            if (maxTasks > nActiveTask) {
                Iterator<HttpTask> iterator = tasks.iterator();
                int nNewTasks = maxTasks - nActiveTask;
                while (iterator.hasNext()) {
                    HttpTask tmp_task = iterator.next();
                    if (tmp_task.isConnPending()) {
                        tmp_task.retryConnect();
                        nNewTasks--;
                        if (nNewTasks == 0) {
                            break;
                        }
                    }
                }
                return true;
            }
        }else{
            return  true;
        }
        return false;
    }
    /**
     * Closes, cancels and unmaps on the caller's thread instead of through the queue; the result
     * is always true, and a failed close is only logged.
     */
    public boolean closeSocket(ChannelHandler pHandler){
        boolean nRet = true;
        SocketChannel k_Socket = (SocketChannel) pHandler.channel;
        try{
            k_Socket.close();
        } catch (IOException e) {
            if(Config.debug){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.error("CAsyncNetwork CloseSocke error:"+sw.toString());
            }
        }
        k_Socket.keyFor(selector).cancel();
        connections.remove(k_Socket);
        return  nRet;
    }

}
