/*
 * Keeps the local topic table filled, first from a bundled JSON asset and then from a server
 * endpoint whose address comes from a string resource. Both sources hand their topic_details array
 * to addToDatabase, which replaces the stored rows with the new list, numbered from 0 in array
 * order. loadLocalTopics reads the asset synchronously, and only when the table is empty.
 * loadTopics shows a blocking progress dialog and queues a Volley POST. Its response and error
 * callbacks each dismiss that dialog and show an error dialog on failure.
 */
package com.garmerel.publicspeaking.Model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garmerel.publicspeaking.R;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicList {

    Context context;
    ProgressDialog loadingDialog;
    Database database;

    public TopicList(Context context){
        this.context = context;
        database = new Database(context);
    }

    /**
     * Shows a non-cancelable error dialog whose OK button only closes it.
     */
    public void ShowDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialog);
        alert.setCancelable(false);
        alert.setTitle("Error");
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert_dialog = alert.create();
        alert_dialog.show();
    }

    /**
     * Rows are cleared before inserting. If an entry fails partway through, for example one with
     * no syllabus_topic field, only the rows added before it remain, and the exception is
     * swallowed here.
     */
    public void addToDatabase(JSONArray jsonArray){
        try {
            database.clearTopic();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String topic = object.getString("syllabus_topic");
                // The array index becomes the id, which MainActivity relies on when it picks a
                // random key below the map size. Every row gets the fixed time value "150".
                database.addTopic(i, topic, "150");
            }
        }
        catch (Exception e){

        }
    }

    public void loadLocalTopics(){
        // Skips the asset when any topics are already stored, so server topics saved on an earlier
        // run are kept.
        if(database.getTopics().isEmpty()) {
            String json = null;
            try {
                InputStream is = context.getAssets().open("topics.json");

                // available() is taken as the full asset length, and the asset is read into the
                // buffer in one call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");

                JSONObject obj = new JSONObject(json);
                JSONArray jsonArray = obj.getJSONArray("topic_details");
                addToDatabase(jsonArray);
            } catch (Exception e) {
                Log.e("Local Error", e.toString());
            }
        }
    }

    public void loadTopics(){

        // The indeterminate dialog is dismissed on each callback path below.
        loadingDialog = ProgressDialog.show(context, "Loading topics", "Please wait...", true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                context.getResources().getString(R.string.api_topics_list), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("JSON Response", response.toString());
                            // A response without topic_details lands in the catch, which reports
                            // failure and leaves the stored topics as they were.
                            JSONArray jsonArray = response.getJSONArray("topic_details");
                            addToDatabase(jsonArray);
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            ShowDialog("Unable to load topics");
                            Log.e("Call API", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                String msg;
                // Connection failures get a network message. Other errors mention offline topics
                // only when the table still has rows; otherwise the message ends with a bare
                // newline.
                if (error instanceof NoConnectionError || error instanceof NetworkError)
                    msg = "Unable to connect internet\nPlease check your connection";
                else
                    msg = "Unable to load topics\n" + ((database.getTopics().isEmpty())?"":"\nWe are using offline topics");

                ShowDialog(msg);
                Log.e("Call API", error.toString());
            }
        });
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(jsonObjReq);
    }
}
