/*
 * Requests the market list from a remote JSON API through Volley, passing the key as a query
 * parameter. downloadDatabase builds a GET request whose listeners only write the response or the
 * error message to the Volley debug log; the result is neither stored nor returned. The request
 * runs asynchronously, and the call returns at once.
 */
package com.valreria.venttools.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

public class lindQSTRestClient {

    final static String API_KEY = "YOUR_API_KEY";

    private static RequestQueue queue;

    public static void downloadDatabase(Context context)
    {
        // One request queue, with its dispatcher threads, serves every call.
        if (queue == null) {
            // The application context is used so the queue does not hold on to an activity passed
            // in as context.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, "https://vent-catalog.example/api/v1/vent/getmarkets?apikey=" + API_KEY, null, successListener(), errorListener());
        // Adding the request starts it; the listeners below run when the response or error
        // arrives.
        queue.add(jsonArrayRequest);
    }

    private static Response.Listener<JSONArray> successListener()
    {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                    try {
                        // Volley calls this on the main thread, so the logging runs there.
                        VolleyLog.d(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        };
    }

    private static Response.ErrorListener errorListener()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                // Logs only the message; the error is otherwise dropped.
                VolleyLog.d(error.getMessage());
            }
        };
    }
}
