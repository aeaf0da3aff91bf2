/*
 * Each call starts a fresh thread, but scan is synchronized, so overlapping calls run one after
 * another. Within a scan, 32 pooled threads probe the candidate addresses with TCP connects, and
 * the results are gathered in address order. mLastIps is the only state carried from one scan to
 * the next.
 */
package com.obnedor.server.smb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds this box's IPv4 address (loopback when Android reports no network address) and the other
 * hosts of its subnet, at most its /24, that answer on an SMB port. Results reach the view on the
 * main thread; upListData's first argument tells whether the hosts differ from the last scan.
 */
public class AreaDevicePresent {
    /**
     * Tried in this order; the first port that accepts a connection counts, so 139 is tried only
     * when 445 fails.
     */
    private static final int[] SMB_PORTS = {445, 139};
    /**
     * Connect timeout in milliseconds per port, so a silent host costs up to 600 ms of one pool
     * thread.
     */
    private static final int TIMEOUT = 300;
    /**
     * Prefix floor: a network wider than /24 is scanned as the /24 around this address only,
     * capping a scan at 254 hosts.
     */
    private static final int MIN_PREFIX = 24;
    private final IAreaDeviceView mView;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> mLastIps;

    public AreaDevicePresent(IAreaDeviceView view, Context context) {
        mView = view;
        mContext = context.getApplicationContext();
    }

    public void initOtherDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }).start();
    }

    private synchronized void scan() {
        int prefix = MIN_PREFIX;
        byte[] local = {127, 0, 0, 1};
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
        if (lp != null) {
            for (LinkAddress la : lp.getLinkAddresses()) {
                if (la.getAddress() instanceof Inet4Address && !la.getAddress().isLoopbackAddress()) {
                    local = la.getAddress().getAddress();
                    // Example: a /16 address becomes prefix 24, while a /28 keeps 28.
                    prefix = Math.max(la.getPrefixLength(), MIN_PREFIX);
                    break;
                }
            }
        }
        final AreaDeviceBean localBean = new AreaDeviceBean(toIp(toInt(local)));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.upLocalData(localBean);
            }
        });

        int self = toInt(local);
        // Java int shifts use only the low five bits of the count, so -1 >>> 32 would be -1 and
        // the mask 0; that is why prefix 32 is special-cased to an all-ones mask.
        int mask = prefix == 32 ? -1 : ~(-1 >>> prefix);
        int base = self & mask;
        int count = ~mask;
        ExecutorService pool = Executors.newFixedThreadPool(32);
        List<Future<AreaDeviceBean>> probes = new ArrayList<>();
        // Skips base, the network address, and stops before base + count, the broadcast address,
        // so a /24 probes .1 to .254 minus this box. A /32 has count 0 and probes nothing.
        for (int host = base + 1; host < base + count; host++) {
            if (host != self) {
                final String ip = toIp(host);
                probes.add(pool.submit(new Callable<AreaDeviceBean>() {
                    @Override
                    public AreaDeviceBean call() {
                        return answersSmb(ip) ? new AreaDeviceBean(ip) : null;
                    }
                }));
            }
        }
        final List<AreaDeviceBean> found = new ArrayList<>();
        List<String> ips = new ArrayList<>();
        // Futures are read in submission order, so found and ips stay in ascending address order
        // and ips.equals can compare two scans directly. A probe that threw is printed and left
        // out.
        for (Future<AreaDeviceBean> probe : probes) {
            try {
                AreaDeviceBean bean = probe.get();
                if (bean != null) {
                    found.add(bean);
                    ips.add(bean.getIp());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pool.shutdown();
        // mLastIps is null before the first scan, so the first result always counts as changed,
        // even when it is empty.
        final boolean changed = !ips.equals(mLastIps);
        mLastIps = ips;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.upListData(changed, found.size(), found);
            }
        });
    }

    private static boolean answersSmb(String ip) {
        for (int port : SMB_PORTS) {
            Socket socket = new Socket();
            try {
                // Any IOException, whether a timeout or a refusal, counts as no service on that
                // port.
                socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port), TIMEOUT);
                return true;
            } catch (IOException e) {
                // no SMB service on this port
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    private static int toInt(byte[] a) {
        // Each byte is masked with 0xff because Java bytes are signed; without the mask, an octet
        // such as 192 would sign-extend and set the higher octets to ones.
        return (a[0] & 0xff) << 24 | (a[1] & 0xff) << 16 | (a[2] & 0xff) << 8 | (a[3] & 0xff);
    }

    private static String toIp(int v) {
        // The first octet uses >>>, so it needs no mask; the other three are masked to eight bits.
        return (v >>> 24) + "." + (v >>> 16 & 0xff) + "." + (v >>> 8 & 0xff) + "." + (v & 0xff);
    }
}
