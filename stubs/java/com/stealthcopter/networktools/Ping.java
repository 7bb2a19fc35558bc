/* Stand-in for networktools' Ping: times InetAddress.isReachable, on a thread of its own. */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;

public class Ping {
    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOut = 1000, times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public void doPing(PingListener listener) {
        new Thread(() -> {
            try {
                InetAddress host = InetAddress.getByName(address);
                float total = 0;
                int answered = 0;
                for (int i = 0; i < times; i++) {
                    long start = System.nanoTime();
                    if (host.isReachable(timeOut)) {
                        total += (System.nanoTime() - start) / 1e6f;
                        answered++;
                    }
                    // Each attempt reports an empty PingResult whether or not the host answered,
                    // unlike networktools, whose result carries reachability and time.
                    listener.onResult(new PingResult());
                }
                listener.onFinished(new PingStats(answered == 0 ? -1 : total / answered));
            } catch (IOException e) {
                listener.onError(e);
            }
        }).start();
    }
}
