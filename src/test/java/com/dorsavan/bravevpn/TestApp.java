/*
 * Serves one JSON document over a local HTTP server and starts the app through its splash screen,
 * as a user would. Each launch applies a test's edit to the document and resets the app's
 * singletons. waitFor and idle drive the Robolectric main looper so posted and delayed work runs.
 * Tests change what later requests get by assigning json after launch.
 */
package com.dorsavan.bravevpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsavan.bravevpn.Activity.MainActivity;
import com.dorsavan.bravevpn.Activity.SplashActivity;
import com.dorsavan.bravevpn.Application.VpnServiceImpl;
import com.dorsavan.bravevpn.Helper.AdHelper;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** The backend stand-in's document served on the api_url port, and the launcher run as a user starts it. */
public class TestApp {
    /**
     * data is the document as read from the file. json is what the server answers with right now;
     * null makes every request fail with 500.
     */
    public static String data, json;
    /**
     * Created on the first launch and reused by every later test in the same JVM; it is never
     * stopped.
     */
    private static HttpServer server;

    public static MainActivity launch(UnaryOperator<String> backend) throws Exception {
        // The file read and server start happen once, so later launches only change json.
        if (server == null) {
            data = new String(Files.readAllBytes(Paths.get("stubs/backend/api.json")), "UTF-8");
            // A backlog of 0 lets the system choose its default.
            server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
            server.createContext("/", exchange -> {
                // Every path gets the same document, whatever was requested.
                byte[] body = json == null ? new byte[0] : json.getBytes("UTF-8");
                // HEAD requests get the headers without a body.
                boolean empty = body.length == 0 || exchange.getRequestMethod().equals("HEAD");
                // A length of -1 means no body. With json null the reply is 500 and empty. With
                // json set, a GET gets 200 and Content-Length equal to body.length.
                exchange.sendResponseHeaders(json == null ? 500 : 200, empty ? -1 : body.length);
                if (!empty) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        // The edit is applied before the splash is built, so the splash's first fetch already sees
        // it.
        json = backend.apply(data);
        // Resets the VPN service, the AdHelper instance and the prepare result so the state a
        // previous test left behind doesn't carry over.
        VpnServiceImpl.DestroyService();
        AdHelper.instance = null;
        ShadowVpnService.setPrepareResult(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the main screen only after its fetch completes, so this waits for that
        // fetch too.
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Runs the main thread's work until the value is there (not null, not false). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep give at least 10 s of real time before the wait gives up.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            // A Boolean result counts only when true, so conditions can be passed as well as
            // values.
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static void idle(int ms) {
        // Advances the looper's clock by ms and runs every task due in that time, without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String text(Object window, int id) {
        // A Dialog, a View or an Activity may be passed; anything else fails the cast to Activity.
        View view = window instanceof Dialog ? ((Dialog) window).findViewById(id)
                : window instanceof View ? ((View) window).findViewById(id) : ((Activity) window).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    public static String message(Dialog dialog) {
        // android.R.id.message is the view that holds a dialog's message text.
        return text(dialog, android.R.id.message);
    }
}
