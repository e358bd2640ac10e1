package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.renratia.sms2grouppro.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A client binds MyService and talks to it through Messengers.
 */
public class MyServiceTest extends AppCase {

    // A bound client: its Messenger, and what the service sent back to it
    private static class Client {
        final List<String> received = new ArrayList<>();
        final Messenger service;
        /**
         * Each reply is recorded as what/arg1/arg2/obj and handled on the main looper.
         */
        final Messenger replyTo = new Messenger(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2 + "/" + msg.obj);
            }
        });

        /**
         * Each Client binds its own MyService instance.
         */
        Client() {
            MyService service = Robolectric.buildService(MyService.class).create().get();
            this.service = new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), MyService.class)));
        }

        void send(int what) throws Exception {
            Message message = Message.obtain(null, what);
            message.replyTo = replyTo;
            service.send(message);
            // Runs the main looper so the service's immediate reply is recorded before send
            // returns.
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void connectedThenListsUntilStopped() throws Exception {
        // stopped right after connecting: its timer would tick first, had it not been stopped
        final Client stopped = new Client();
        // what 0 starts and connects, and what 1 stops.
        stopped.send(0);
        stopped.send(1);
        final Client client = new Client();
        client.send(0);
        assertEquals("[0/0/0/Connected]", stopped.received.toString());
        assertEquals("[0/0/0/Connected]", client.received.toString());

        // The second message is the first list, which the timer sends later.
        String list = waitFor(new Callable<String>() {
            public String call() {
                return client.received.size() > 1 ? client.received.get(1) : null;
            }
        });
        client.send(1);
        settle();
        // what 0, arg1 1, arg2 the index of the list: list i holds i + 1 numbers
        String[] parts = list.split("/");
        assertEquals("0/1", parts[0] + "/" + parts[1]);
        assertEquals(Integer.parseInt(parts[2]) + 1, parts[3].split(",").length);
        // Index 2, for example, gives "11,22,33". There are at most eight numbers.
        assertTrue(list, parts[3].matches("11(,22(,33(,44(,55(,66(,77(,88)?)?)?)?)?)?)?"));
        // Nothing more arrives after the stop.
        assertEquals(2, client.received.size());
        assertEquals(1, stopped.received.size());

        // started again after the stop: connected, then the lists again
        stopped.send(0);
        // A new start replies Connected again, and then the lists resume.
        assertEquals("0/0/0/Connected", stopped.received.get(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stopped.received.size() > 2;
            }
        });
    }
}
