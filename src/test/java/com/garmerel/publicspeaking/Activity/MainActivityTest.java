/*
 * Drives the topic screen under Robolectric and checks the topic, the countdown clock and progress
 * bar, the start button's label and the keep-screen-on flag. Each test starts the screen through
 * launch(), which waits out the topics refresh. Time moves on only when a test idles the main
 * looper, so timer ticks run only when the test lets them. Topic rows are read through Database
 * and the ids of shown topics through TopicsDone. Where a server is needed, serve() answers with
 * the status and body fields, set before launching.
 */
package com.garmerel.publicspeaking.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerel.publicspeaking.Model.Database;
import com.garmerel.publicspeaking.Model.TopicsDone;
import com.garmerel.publicspeaking.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced on each launch(), so the helpers below act on the newest screen.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Read by the serve() handler on each request, so a test can change the reply between launches
     * without restarting the server.
     */
    int status;
    String body;

    // Starts the screen, then waits (bounded) until its topics refresh has closed the loading dialog
    void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Dialog loading = null;
        // The last ProgressDialog listed is kept; with none shown, loading stays null and the loop
        // below throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                loading = dialog;
        // Up to 1000 rounds of 10 ms, about 10 seconds: the sleep lets real time pass for work the
        // looper does not drive, and idle() runs what has been posted to the main thread.
        for (int i = 0; i < 1000 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }

    // A topics server of the test's own, on the setting's port
    HttpServer serve() throws Exception {
        // Only the port of the configured topics URL is used; the server listens on localhost
        // whatever host the URL names.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_topics_list)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // For an empty body the length passed is 0, which HttpServer takes as a chunked reply,
            // ended empty by close().
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    void timeUp() {
        // Six minutes of looper time cover every one-second tick from 06:00, the 360 steps the bar
        // holds (6 × 60 = 360).
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
    }

    @Test
    public void launchShowsShippedTopicAndCountsDown() throws Exception {
        launch();
        // No server runs here, so the refresh fails and the topic must come from the shipped
        // asset; the quotes make it match a whole JSON string.
        String shipped = new String(activity.getAssets().open("topics.json").readAllBytes());
        assertTrue(shipped.contains("\"" + text(R.id.txtTopic) + "\""));
        // the first tick lands a moment after the start, as on a device, so it may read 05:59
        String first = text(R.id.txtTime);
        assertTrue(first.equals("06:00") || first.equals("05:59"));
        ProgressBar progress = activity.findViewById(R.id.progress);
        int filled = progress.getProgress();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first.equals("06:00") ? "05:59" : "05:58", text(R.id.txtTime));
        assertEquals(filled + 1, progress.getProgress());
        assertEquals("RETURN HOME", text(R.id.btnStart));
        assertTrue(screenKeptOn());
    }

    @Test
    public void timeUpShowsDone() throws Exception {
        launch();
        timeUp();
        assertEquals("DONE", text(R.id.txtTime));
        ProgressBar progress = activity.findViewById(R.id.progress);
        assertEquals(360, progress.getMax());
        assertEquals(360, progress.getProgress());
        assertEquals("GET NEW TOPIC", text(R.id.btnStart));
        assertFalse(screenKeptOn());
    }

    @Test
    public void getNewTopicSkipsShownTopicsAndForgetsThemPastFifty() throws Exception {
        launch();
        HashMap<String, String> topics = new Database(activity).getTopics();
        timeUp();
        ArrayList<String> shown = new ArrayList<>(TopicsDone.getTopicsDone());
        activity.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idle();
        for (String id : shown)
            assertNotEquals(topics.get(id), text(R.id.txtTopic));
        assertEquals("06:00", text(R.id.txtTime));
        assertEquals("RETURN HOME", text(R.id.btnStart));
        assertTrue(screenKeptOn());

        timeUp();
        // Ids 0 to 50 add 51 entries, taking the list past fifty; the click then leaves only the
        // id of the topic it shows.
        for (int i = 0; i <= 50; i++)
            TopicsDone.addTopicsDone(i + "");
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(1, TopicsDone.getTopicsDone().size());

        // with every stored topic shown, they are forgotten and shown again
        Database database = new Database(activity);
        database.clearTopic();
        database.addTopic(0, "Only topic", "150");
        // Relaunching makes a new screen read the one-topic table, and the topic it shows is
        // already in the shown list.
        launch();
        timeUp();
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals("Only topic", text(R.id.txtTopic));
    }

    @Test
    public void returnHomeClosesScreenAndCancelsTimer() throws Exception {
        launch();
        activity.findViewById(R.id.btnStart).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the screen must stop its ticks, so six more minutes never reach DONE.
        controller.pause().stop().destroy();
        timeUp();
        assertNotEquals("DONE", text(R.id.txtTime));
    }

    @Test
    public void refreshReplacesTopicsWithTheServers() throws Exception {
        status = 200;
        // Fifty-five topics, expected under their positions "0" to "54" as ids.
        body = "{\"topic_details\":[{\"syllabus_topic\":\"Server topic 0\"}";
        for (int i = 1; i < 55; i++)
            body += ",{\"syllabus_topic\":\"Server topic " + i + "\"}";
        body += "]}";
        HttpServer server = serve();
        try {
            launch();
            HashMap<String, String> topics = new Database(activity).getTopics();
            assertEquals(55, topics.size());
            for (int i = 0; i < 55; i++)
                assertEquals("Server topic " + i, topics.get(i + ""));
            launch();
            assertTrue(text(R.id.txtTopic).startsWith("Server topic "));
        } finally {
            server.stop(0);
        }
    }

    void assertErrorAndTopicsKept(String message) {
        // Checks the newest alert dialog, then that the 51 shipped topics are still stored, with
        // "My favourite book" at id "0".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        HashMap<String, String> topics = new Database(activity).getTopics();
        assertEquals(51, topics.size());
        assertEquals("My favourite book", topics.get("0"));
    }

    @Test
    public void refreshErrorsShowDialogsAndKeepTopics() throws Exception {
        launch();
        // No server listens yet, so the first refresh cannot connect.
        assertErrorAndTopicsKept("Unable to connect internet\nPlease check your connection");
        status = 500;
        body = "";
        HttpServer server = serve();
        try {
            launch();
            assertErrorAndTopicsKept("Unable to load topics\n\nWe are using offline topics");
            status = 200;
            // A 200 reply without topic_details gets its own message and also leaves the stored
            // topics alone.
            body = "{}";
            launch();
            assertErrorAndTopicsKept("Unable to load topics");
        } finally {
            server.stop(0);
        }
    }
}
