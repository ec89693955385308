/*
 * Resolves one host name on its own thread and reports the addresses to one of two sinks, chosen
 * by type. start2 stores the request in fields and starts a thread that executes run, so the
 * fields must be set before that thread reads them. run looks the host up through InetAddress, and
 * it also asks a randomly chosen configured URL for a list of servers. That list is used before
 * the lookup for one fixed host, and again as the fallback when the lookup throws
 * UnknownHostException. Types 1 and 3 pass string addresses to the TaskManager. Type 2 passes
 * InetAddress arrays and the stored callback to the AsyncNetwork.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

public class DnsResolver implements Runnable {
    private String host;          //解析的主机名
    private int    type;          //类型，1为通知TaskManager，2为回调网络层，3为通知TaskManager的另一接口
    private int    taskId;        //任务Id
    /**
     * Used only for type 2, where it goes to asyncDns together with the resolved addresses.
     */
    public ChannelHandler callback;      //域名解析之后的回调

    /**
     * Returns at once; results arrive later through the sink that matches type. Calling it again
     * on the same instance overwrites fields that a thread already running may still read.
     */
    public void start2(int type, int taskId, String host, ChannelHandler callback)
    {
        this.host = host;
        this.taskId = taskId;
        this.type = type;
        this.callback = callback;

        if (Config.logEnabled)
        {
            Logger.info("TaskID:[" + this.taskId + "] type:" + this.type + " ResolvHost:" + this.host);
        }

        Thread t = new Thread(this);
        t.start();
    }

    /*
     * Get  DPU server list
     * @dpuName dpu name
     * @return null for not server list,else is comma separated IPv4 server list (at most 15)
     */
    public String fetchServers(String dpuName) throws IOException
    {
        int returnCount = 15;		//返回IP的数量
        int fetchDPUCount = 0;
        String retList = null;
        String dpuUrl = null;
        int index = 0;
        // With no configured URLs, no request is made and the method returns null.
        if (Config.dpuServerUrls.length == 0)
            dpuUrl = null;
        else
        {
            // Picks one configured URL per call. For example, with 3 URLs a nextInt of -7 becomes
            // 7, and 7 % 3 = 1 selects the second URL.
            Random seedgen = new Random(System.currentTimeMillis());
            index = seedgen.nextInt();
            index = (index < 0) ? -index : index;
            index = index % Config.dpuServerUrls.length;
            dpuUrl = Config.dpuServerUrls[index];
            URL url = new URL(dpuUrl);
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            // The name passed in goes to the server in the DPUName request header. run passes the
            // host being resolved.
            httpconn.setRequestProperty("DPUName", dpuName);
            httpconn.connect();
            // Any status other than 200 gives null. IOExceptions from connect or getResponseCode
            // propagate to the caller.
            if (httpconn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                httpconn.disconnect();
                retList = null;
            }
            else
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpconn.getInputStream()));
                try
                {
                // Only the first line of the body is read. It must begin with the Servers: prefix,
                // followed by comma-separated entries.
                String line = reader.readLine();
                if (line == null)
                {
                    reader.close();
                    retList = null;
                }
                else
                {
                    if (!line.startsWith("Servers:"))
                    {
                        reader.close();
                        retList = null;
                    }
                    else
                    {
                        String servers = line.substring("Servers:".length());
                        reader.close();
                        String[] parts = servers.split(",");
                        /*去掉FQDN*/
                        retList = new String();
                        for (int i = 0; i < parts.length; ++i)
                        {
                            if (parts[i].matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
                            {
                                // Each kept entry carries a trailing comma. String.split drops the
                                // trailing empty piece, so callers that split the result see just
                                // the kept addresses.
                                retList += parts[i] + ",";
                                fetchDPUCount++;
                            }

                            // Stops once 15 addresses have been kept; any later entries are
                            // ignored.
                            if (fetchDPUCount == returnCount)
                                break;
                        }

                        // If no entry matched, null is returned rather than an empty string.
                        if (fetchDPUCount == 0)
                            retList = null;
                    }
                }
                }
                finally
                {
                    reader.close();
                }
            }
        }

        return retList;
    }

    /**
     * For one fixed host, the server list is asked first. The system lookup always runs
     * afterwards, so a type 1 task can get onHttpStart twice for that host. If the lookup
     * throws UnknownHostException, the server list is the fallback. Any other exception is only
     * logged, and no sink is told.
     */
    public void run()
    {
        try
        {
            if (host.equals("dpu.example"))
            {
                String proxyRet = null;

                try
                {
                    proxyRet = fetchServers(host);
                } catch (IOException e1)
                {
                    // A failed request counts as no list, so the system lookup below still runs.
                    proxyRet = null;
                }

                // Only type 1 is reported from this early list. Types 2 and 3 wait for the system
                // lookup below.
                if (null != proxyRet)
                {
                    String[] proxyRstArr = proxyRet.split(",");

                    if (proxyRstArr.length > 0)
                    {
                        /*DNS处理结果反馈到TaskManager和回调*/
                        if (type == 1)
                        {
                            TaskManager taskMgr = Engine.getTaskMgr();
                            if (taskMgr != null)
                            {
                                if (Config.logEnabled)
                                {
                                    Logger.info("TaskID:[" + taskId
                                            + "] type:" + type
                                            + " ResolvHost proxy:" + host
                                            + " result:" + proxyRet);
                                }
                                taskMgr.onHttpStart(taskId, host,
                                        proxyRstArr.length,
                                        proxyRstArr); //处理发现的DNS信息
                            }
                        }
                    }
                }
            }
            // When resolution fails, getAllByName throws UnknownHostException, which jumps to the
            // fallback handler below. Other exceptions go to the last catch.
            InetAddress ia[] = InetAddress.getAllByName(host);
            // An empty result is only logged, and no sink is told.
            if (ia.length > 0)
            {
                // addr is filled only in the type 1 and type 3 branches. Type 2 hands the
                // InetAddress array on directly.
                String[] addr = new String[ia.length];
                String addrsStr = null;

                /*DNS处理结果反馈到TaskManager和回调*/
                if (type == 1)
                {
                    // addrsStr joins the addresses with spaces only for the log message; the sink
                    // receives the addr array.
                    for (int i = 0; i < ia.length; i++)
                    {
                        addr[i] = ia[i].getHostAddress();
                        if (addrsStr != null)
                            addrsStr += " " + addr[i];
                        else
                            addrsStr = addr[i];

                    }
                    TaskManager taskMgr = Engine.getTaskMgr();
                    if (taskMgr != null)
                    {
                        if (Config.logEnabled)
                        {
                            Logger.info("TaskID:[" + taskId
                                    + "] type:" + type
                                    + " ResolvHost:" + host
                                    + " result:" + addrsStr);
                        }
                        taskMgr.onHttpStart(taskId, host, addr.length, addr);
                    }
                }

                // Same as type 1 but reported through onMetaHttpStart.
                if (type == 3)
                {
                    for (int i = 0; i < ia.length; i++)
                    {
                        addr[i] = ia[i].getHostAddress();
                        if (addrsStr != null)
                            addrsStr += " " + addr[i];
                        else
                            addrsStr = addr[i];

                    }
                    TaskManager taskMgr = Engine.getTaskMgr();
                    if (taskMgr != null)
                    {
                        if (Config.logEnabled)
                        {
                            Logger.info("TaskID:[" + taskId
                                    + "] type:" + type
                                    + " ResolvHost:" + host
                                    + " result:" + addrsStr);
                        }
                        taskMgr.onMetaHttpStart(taskId, host, addr.length, addr);
                    }
                }

                if (type == 2)
                {
                    final AsyncNetwork network = Engine.getNetworkMgr();
                    if (network != null)
                    {
                        // For the configured service host, the local IP is appended after the
                        // resolved addresses, so the callback sees ia.length + 1 entries.
                        if (host.equals(Config.serviceHost))
                        {
                            InetAddress ia1[] = new InetAddress[ia.length + 1];
                            System.arraycopy(ia, 0, ia1, 0, ia.length);
                            String localIP = Config.getLocalIp(true);
                            ia1[ia.length] = Config
                                    .toInetAddress(localIP);
                            network.asyncDns(callback, ia1);
                        } else
                            network.asyncDns(callback, ia);
                    }
                }
            } else
            {
                if (Config.logEnabled)
                {
                    Logger.warn("TaskID:[" + taskId
                            + "] type:" + type + " ResolvHost error:" + host);
                }
            }
        } catch (UnknownHostException e)  //尝试代理获取DNS信息
        {
            if (Config.logEnabled)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Logger.error("TaskID:[" + taskId
                        + "] type:" + type + " DnsMgr run error:" + sw.toString());
            }

            try
            {
                // Here the list is fetched for any host and any type, not only for the fixed host
                // used before the lookup.
                String proxyRet = fetchServers(host);
                if (null != proxyRet)
                {
                    String[] proxyRstArr = proxyRet.split(",");

                    if (proxyRstArr.length > 0)
                    {
                        /*DNS处理结果反馈到TaskManager和回调*/
                        if (type == 1)
                        {
                            TaskManager taskMgr = Engine.getTaskMgr();
                            if (taskMgr != null)
                            {
                                if (Config.logEnabled)
                                {
                                    Logger.info("TaskID:[" + taskId
                                            + "] type:" + type
                                            + " ResolvHost proxy:" + host
                                            + " result:" + proxyRet);
                                }
                                taskMgr.onHttpStart(taskId, host,
                                        proxyRstArr.length,
                                        proxyRstArr); //处理发现的DNS信息
                            }
                        }
                        if (type == 3)
                        {
                            TaskManager taskMgr = Engine.getTaskMgr();
                            if (taskMgr != null)
                            {
                                taskMgr.onMetaHttpStart(taskId, host,
                                        proxyRstArr.length,
                                        proxyRstArr);
                            }
                        }
                    }

                    if (type == 2)
                    {
                        InetAddress[] address = new InetAddress[proxyRstArr.length];
                        //转换去掉FQDN
                        for (int i = 0; i < proxyRstArr.length; ++i)
                        {
                            String[] ipSeg = proxyRstArr[i].split("\\.");
                            // When this happens, run ends without calling the network layer at
                            // all, not even with null.
                            if (ipSeg.length != 4) //无效的返回则直接结束
                                return;

                            byte[] rawIPAddr = new byte[4];
                            for (int j = 0; j < 4; ++j)
                            {
                                rawIPAddr[j] = (byte) (Integer.parseInt(ipSeg[j]) & (0x000000FF));
                            }
                            address[i] = InetAddress.getByAddress(rawIPAddr);
                        }

                        final AsyncNetwork network = Engine.getNetworkMgr();
                        if (network != null)
                        {
                            network.asyncDns(callback, address);
                        }
                    }
                    // When the server list gave a result, this return skips the failure reports
                    // below. Type 3 is reported above through onMetaHttpStart.
                    return;
                }
            } catch (Exception ePrivate)
            {
                if (Config.logEnabled)
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ePrivate.printStackTrace(pw);
                    Logger.error("TaskID:[" + taskId
                            + "] type:" + type
                            + "DnsMgr Proxy:" + sw.toString());
                }
            }

            /*DNS处理结果反馈到TaskManager*/
            if (type == 1)
            {
                TaskManager taskMgr = Engine.getTaskMgr();
                if (taskMgr != null)
                {
                    taskMgr.onHttpStart(taskId, host, 0,
                            null); //处理发现的DNS信息
                }
            }

            if (type == 3)
            {
                TaskManager taskMgr = Engine.getTaskMgr();
                if (taskMgr != null)
                {
                    taskMgr.onMetaHttpStart(taskId, host, 0, null);
                }
            }

            if (type == 2)
            {
                final AsyncNetwork network = Engine.getNetworkMgr();
                if (network != null)
                {
                    // The cast gives the null argument the static type InetAddress[].
                    network.asyncDns(callback, (InetAddress[]) null);
                }
            }

        } catch (Exception e) //其他异常只记录日志
        {
            if (Config.logEnabled)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Logger.error("TaskID:[" + taskId
                        + "] type:" + type + "DnsMgr e2:" + sw.toString());
            }
        }
    }
}
