/*
 * Starts Home after phoneBook() and checks the ad settings that the download task leaves in
 * Constants' static fields. settings() prints them as the placement id, then kind/count for each
 * page. The first test follows twelve tab taps through More, Groups and History and records which
 * visits show a list header with "Test ad". The second test runs the task against a local HTTP
 * server that answers 404, then a full plist, then a truncated one.
 */
package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.asynctasks.DownloadFileAsync;
import com.renratia.sms2grouppro.utils.Constants.AdEventAppearanceCount;
import com.renratia.sms2grouppro.utils.Constants.AdIds;
import com.renratia.sms2grouppro.utils.Constants.AdOnEvent;
import com.renratia.sms2grouppro.utils.Shared;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ad settings that DownloadFileAsync reads, and the ad header on every Nth visit of
 * Groups, History and More.
 */
public class AdsTest extends AppCase {

    @Test
    public void adHeaderOnEveryThirdVisit() throws Exception {
        // The phone book is set up before Home starts, because Home's onCreate starts the contact
        // services.
        phoneBook();
        Home home = home();
        // nothing answers at the settings URL: the bundled raw/gtads_android is read
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // AdOnEvent.groups becomes 1 once the settings are read, which marks the task's
                // end.
                return AdOnEvent.groups == 1;
            }
        });
        // The bundled values are placement_groupsms, then kind 1 every third visit for Groups,
        // More and History, and nothing for Contacts.
        assertEquals("placement_groupsms 1/3 0/0 1/3 1/3", settings());

        // the download's end was the first visit of Groups
        int[] tabs = {R.id.home_tab_more, R.id.home_tab_groups, R.id.home_tab_history};
        // The lists are fetched once; the pages stay alive in the pager, so the same views are
        // checked on every round.
        ListView[] lists = {list(Shared.fragmentMore.getView(), R.id.list),
                list(Shared.fragmentGroups.getView(), R.id.group_list),
                list(Shared.fragmentHistory.getView(), R.id.history_list)};
        String visits = "";
        for (int i = 0; i < 12; i++) {
            home.findViewById(tabs[i % 3]).performClick();
            shadowOf(getMainLooper()).idle();
            ListView list = lists[i % 3];
            // A visit counts as an ad when the list has exactly one header and that header's view
            // shows the test ad text.
            boolean ad = list.getHeaderViewsCount() == 1
                    && texts(list.getAdapter().getView(0, null, list)).contains("Test ad");
            visits += "MGH".charAt(i % 3) + (ad ? "+ " : "- ");
        }
        // Groups' first visit was the download's end, so taps 2, 5, 8 and 11 are its visits 2 to
        // 5, and its third visit (index 4) shows the ad. More is visited at indices 0, 3, 6, 9 and
        // History at 2, 5, 8, 11, so each shows an ad on its third visit: index 6 for More and
        // index 8 for History.
        assertEquals("M- G- H- M- G+ H- M+ G- H+ M- G- H- ", visits);

        // More's next ad arrives after the page has left the screen: it is dropped
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // More was visited at indices 0, 3, 6, 9, then once more, so this is its sixth visit and
        // an ad is due, but the fragment is removed before the main looper runs.
        home.findViewById(R.id.home_tab_more).performClick();
        home.getSupportFragmentManager().beginTransaction().remove(Shared.fragmentMore).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, lists[0].getHeaderViewsCount());
    }

    @Test
    public void downloadedSettingsWinFailedOnesChangeNothing() throws Exception {
        // a server that has no settings file yet: the bundled ones are read
        final String[] served = {null};
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = served[0] == null ? new byte[0] : served[0].getBytes("UTF-8");
                // A length of -1 sends no body; the status is 404 while nothing is served.
                exchange.sendResponseHeaders(served[0] == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gtads_android.plist";
        // The task reports true even on the 404, and the bundled values stand.
        assertEquals("true", download(url));
        assertEquals("placement_groupsms 1/3 0/0 1/3 1/3", settings());

        served[0] = "<plist version=\"1.0\"><dict>"
                + "<key>AppIDs</key><dict><key>FacebookPlacementId</key><string>from_server</string></dict>"
                + "<key>Events</key><dict>"
                + page("onGroupsPage", false, true, 5)
                + page("onContactsPage", true, false, 2)
                + page("onSettingsPage", false, false, 7)
                + page("onHistoryPage", true, true, 4)
                + "</dict></dict></plist>";
        // From the plist, Groups with AdMob only gives 2/5, Contacts with Facebook gives 1/2,
        // Settings with neither keeps 1/3, and History with both gives 1/4, so Facebook wins when
        // both are set; from_server replaces the placement.
        assertEquals("true", download(url));
        // facebook is 1, admob 2; neither keeps the page's setting
        assertEquals("from_server 2/5 1/2 1/3 1/4", settings());

        // a broken file is reported, and changes nothing
        served[0] = "<plist version=\"1.0\"><dict><key>AppIDs</key>";
        // The truncated plist makes the task report false.
        assertEquals("false", download(url));
        assertEquals("from_server 2/5 1/2 1/3 1/4", settings());
        server.stop(0);
    }

    // The settings of groups, contacts, settings (More) and history: kind / every Nth visit
    private static String settings() {
        return AdIds.facebookPlacement + " " + AdOnEvent.groups + "/" + AdEventAppearanceCount.groups
                + " " + AdOnEvent.contacts + "/" + AdEventAppearanceCount.contacts
                + " " + AdOnEvent.settings + "/" + AdEventAppearanceCount.settings
                + " " + AdOnEvent.history + "/" + AdEventAppearanceCount.history;
    }

    private static String page(String name, boolean facebook, boolean adMob, int count) {
        // One page's dict in plist form, with the booleans as empty true or false elements and the
        // count as an integer.
        return "<key>" + name + "</key><dict><key>facebookNative</key><" + facebook + "/>"
                + "<key>adMobNative</key><" + adMob + "/><key>showAfterCount</key><integer>" + count
                + "</integer></dict>";
    }

    // Runs the task as Home does; returns the completion it reports
    private String download(String url) throws Exception {
        // Collects each status that the task reports on completion.
        final List<Boolean> completed = new ArrayList<>();
        new DownloadFileAsync(app, new DownloadFileAsync.OnDownloadProgressListener() {
            public void onDownloadProgress(int progress) {
            }

            public void onDownloadCompleted(boolean status) {
                completed.add(status);
            }
        }, Shared.LOCAL_DIR, Shared.GT_ADs_ANDROID).execute(url);
        return waitFor(new Callable<String>() {
            public String call() {
                // null while nothing has arrived, then the statuses without brackets: for example,
                // [true] becomes "true".
                return completed.isEmpty() ? null : completed.toString().replaceAll("[\\[\\]]", "");
            }
        });
    }

    private static ListView list(android.view.View page, int id) {
        return (ListView) page.findViewById(id);
    }
}
