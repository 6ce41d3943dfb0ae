/*
 * Runs a timed speaking round. On creation it fills the local topic store from the bundled file,
 * starts a server refresh, then shows a random topic and starts a countdown whose length comes
 * from a string resource. getTopic loads the in-memory map from Database when that map is empty,
 * picks a key not yet recorded in TopicsDone, shows that topic and calls startTimer. startTimer
 * moves the clock text, progress bar and animated background together. When the countdown
 * finishes, onFinish resets that state and relabels the button, so a click either starts another
 * round or closes the screen.
 */
package com.garmerel.publicspeaking.Activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garmerel.publicspeaking.Model.Database;
import com.garmerel.publicspeaking.Model.TopicList;
import com.garmerel.publicspeaking.Model.TopicsDone;
import com.garmerel.publicspeaking.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    LinearLayout mainLayout;
    TextView timeText;
    TextView topicText;
    Button startButton;
    ProgressBar progressBar;

    HashMap<String, String> topics;
    CountDownTimer countDownTimer;

    int elapsedSeconds = 0;
    int durationMillis = 0;
    boolean timerRunning = false;
    AnimationDrawable backgroundAnimation;

    Database database;

    /**
     * Keys in topics are row ids as strings, and addToDatabase numbers the rows 0..n-1, so a
     * random int in [0, size) maps straight to a key. For example, with 40 topics Math.random()*40
     * truncates to a value from 0 to 39.
     */
    public void getTopic() {

        // The map is read from the database only while it is empty; after that the same map is
        // reused on every call.
        if(topics.isEmpty())
            topics = database.getTopics();

        int start = 0;
        int end = topics.size();
        int topicNumber = (int) (Math.random() * (end - start)) + start;
        String topicNo = topicNumber + "";

        // used is the shared static list itself, so clearing it also empties this reference. The
        // list is reset after more than 50 entries, or once every key has been shown, so an unused
        // key remains for the loop below to find.
        ArrayList<String> used = TopicsDone.getTopicsDone();
        if (used.size() > 50 || used.containsAll(topics.keySet()))
            TopicsDone.clearTopicsDone();

        // Pick again until a topic not shown recently comes up
        while (used.contains(topicNo)) {
            topicNumber = (int) (Math.random() * (end - start)) + start;
            topicNo = topicNumber + "";
        }

        TopicsDone.addTopicsDone(topicNo);
        topicText.setText(topics.get(topicNo));
        // Line count is only known after layout, so the size check is posted to run once the text
        // has been measured. A topic that wraps past two lines drops from 35 to 25 sp.
        topicText.post(new Runnable() {
            @Override
            public void run() {
                Log.e("Size", "" + topicText.getLineCount());
                if(topicText.getLineCount() > 2)
                    topicText.setTextSize(25);
                else
                    topicText.setTextSize(35);
            }
        });
        progressBar.setProgress(0);
        timeText.setText("00:00");
        startTimer();
        // Keeps the screen awake for the round; onFinish clears the flag again.
        if (timerRunning) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        // The resource holds the round length in milliseconds, and the bar's maximum is that
        // length in whole seconds, one step per onTick. For example, 60000 would give a maximum of
        // 60.
        durationMillis = Integer.parseInt(getString(R.string.time));
        topics = new HashMap<>();
        mainLayout = findViewById(R.id.layoutMain);
        timeText = findViewById(R.id.txtTime);
        topicText = findViewById(R.id.txtTopic);
        startButton = findViewById(R.id.btnStart);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(durationMillis / 1000);

        database = new Database(MainActivity.this);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as the state. After a round ends it reads GET NEW
                // TOPIC; any other label closes the activity.
                if (startButton.getText().toString().equals("GET NEW TOPIC")){
                    // The background is reloaded so that startTimer animates a new drawable rather
                    // than the stopped one.
                    mainLayout.setBackgroundDrawable(null);
                    mainLayout.setBackgroundResource(R.drawable.bg_gradient);
                    startButton.setText("RETURN HOME");
                    getTopic();
                }
                else{
                    finish();
                }
            }
        });

        // Local topics are written synchronously before getTopic reads the database. loadTopics
        // only queues a network request, whose result replaces the stored rows later.
        TopicList topicList = new TopicList(MainActivity.this);
        topicList.loadLocalTopics();
        topicList.loadTopics();

        getTopic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer exists only once a round has started; cancelling it stops ticks from
        // touching the views of a destroyed activity.
        if (timerRunning)
            countDownTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startTimer(){
        // The guard keeps a second call during a countdown from restarting the animation or
        // creating a parallel timer.
        if (!timerRunning) {
            backgroundAnimation = (AnimationDrawable) mainLayout.getBackground();
            backgroundAnimation.setEnterFadeDuration(0);
            // The exit fade spans the whole round, so the background changes gradually over the
            // countdown.
            backgroundAnimation.setExitFadeDuration(durationMillis);
            backgroundAnimation.start();

            timerRunning = true;
            progressBar.setProgress(0);
            countDownTimer = new CountDownTimer(durationMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Converts the remaining time for display. For example, 125000 ms left gives
                    // 125 s, which is 2 min 5 s and shows as 02:05.
                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                    // Progress counts ticks instead of being derived from the remaining time, so
                    // the bar grows by one step per second from 0.
                    elapsedSeconds += 1;
                    progressBar.setProgress(elapsedSeconds);
                }

                @Override
                public void onFinish() {
                    // Resets the tick count so the next round's bar starts at zero.
                    elapsedSeconds = 0;
                    backgroundAnimation.mutate();
                    backgroundAnimation.stop();
                    progressBar.setProgress(360);
                    timerRunning = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    timeText.setText("DONE");
                    startButton.setText("GET NEW TOPIC");
                }
            };
            countDownTimer.start();
        }
    }
}
