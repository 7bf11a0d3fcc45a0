/*
 * Runs one HTTP request on a background thread and hands the parsed JSON result back through
 * overridable callbacks. The constructor does all the work. It checks connectivity, validates the
 * method and URL, and starts an ExecuteAsyncTask. For GET, the task calls getJSON. For POST, it
 * calls getJSONPOST, which form-encodes the parameters with getQuery. The callbacks
 * OnStartingService, OnGettingResult, InternetConnectionAvailable and
 * InternetConnectionNotAvailable do nothing here. Callers subclass this class and override them to
 * react to the request.
 */
package com.apps.phonebookireland.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.apps.phonebookireland.PhoneBookApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallWebService {

    // Each request keeps its own URL, so a request started right after it does not change it.
    private String WebService;
    /**
     * The method argument is matched against these case-insensitively, so "get" and "Post" are
     * also accepted.
     */
    private static final String GET = "GET";
    private static final String POST = "POST";
    private HashMap<String,String> apiParameters;

    /**
     * When there is no active network, only InternetConnectionNotAvailable runs. The method and
     * URL are not checked in that case, so no exception is thrown. Otherwise a null or unknown
     * method throws MethodNotDefinedException, and a null URL throws NullPointerException.
     */
    public CallWebService(String MethodType, String url,HashMap<String,String> APIParam) throws MethodNotDefinedException {

        if(isNetConnectionAvailable()){
            // This is called from the constructor, so a subclass override runs before that
            // subclass's own field initializers.
            InternetConnectionAvailable();

            if(MethodType == null)
                throw new MethodNotDefinedException("Define method for webservice.");
            else if(MethodType.equalsIgnoreCase(GET)){

                if(url == null)
                    throw new NullPointerException("Please define webservice url.");

                WebService = url;
                // execute returns at once, so the constructor finishes before the response
                // arrives. The result only reaches the caller through OnGettingResult.
                new ExecuteAsyncTask(GET).execute();

            }else if(MethodType.equalsIgnoreCase(POST)){

                if(url == null)
                    throw new NullPointerException("Please define webservice url.");

                if(APIParam != null)
                    apiParameters = APIParam;

                WebService = url;
                // The map is passed as the single varargs element, which doInBackground reads back
                // as maps[0].
                new ExecuteAsyncTask(POST).execute(APIParam);

            }else {
                throw new MethodNotDefinedException("Define method for webservice.");
            }

        }else {
            InternetConnectionNotAvailable();
        }
    }

    /**
     * The timeout is in milliseconds and applies to both connect and read. A parsed object comes
     * back only for status 200 or 201. Any other status, a bad URL, an I/O failure or a body that
     * is not a JSON object yields null.
     */
    private JSONObject getJSON(String url, int timeout) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so one is put back. The JSON parser treats
                        // it as whitespace.
                        sb.append(line + "\n");
                    }
                    br.close();
                    return new JSONObject(sb.toString());

                default:
                    return null;
            }
        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // This is reached only when the body could not be parsed as JSON.
        return null;
    }



    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the
     * main thread. The callbacks can therefore touch the UI, but the network call cannot.
     */
    private class ExecuteAsyncTask extends AsyncTask<HashMap<String,String>,Void,JSONObject>{

        String MethodType;

        public ExecuteAsyncTask(String Type){
            this.MethodType = Type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OnStartingService();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // Exceptions thrown by an overriding OnGettingResult are caught and printed here,
                // so they never reach the caller. The result is null whenever the request failed.
                OnGettingResult(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (MethodNotDefinedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(HashMap<String,String>... maps) {

            // Any method other than GET takes the POST branch. The constructor only ever creates
            // the task with GET or POST.
            if(MethodType.equalsIgnoreCase(GET)) {
                return getJSON(WebService, 15000);
            }else {


                try {
                    return getJSONPOST(WebService,maps[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This is reached only after an I/O or JSON failure in the POST request.
            return null;
        }
    }

    /**
     * The request body is written before the response code is read, since reading the response
     * ends the chance to send output. I/O and JSON errors propagate to doInBackground, which turns
     * them into null.
     */
    private JSONObject getJSONPOST(String url,HashMap<String,String> APIParameters)
            throws IOException, JSONException {

        URL obj = new URL(url);

        HttpURLConnection c = (HttpURLConnection) obj.openConnection();

        c.setRequestMethod("POST");
        c.setConnectTimeout(15000 /* milliseconds */);
        c.setReadTimeout(15000 /* milliseconds */);
        c.setDoInput(true);
        c.setDoOutput(true);

        String params = getQuery(APIParameters);

        OutputStream os = c.getOutputStream();

        // The form body is sent as UTF-8 text, matching the charset used in getQuery.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(params);

        writer.flush();
        writer.close();
        os.close();

        c.connect();

        //Reading the response code - HTTP_OK
        int status = c.getResponseCode();

        switch (status) {
            case 200:
            case 201:
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                // This releases the connection once the body is fully read, before parsing. A
                // parse failure then still leaves it closed.
                c.disconnect();

                Log.d("+++responce","++++"+sb.toString());


                return new JSONObject(sb.toString());

            default:
                if (c != null) {
                    try {
                        c.disconnect();
                    } catch (Exception ex) {
                    }
                }
                return null;
        }
    }


    /**
     * Builds a form-encoded body. For example, {API=records_search, var_email=null} becomes
     * "API=records_search&var_email=". Pairs follow HashMap iteration order, not insertion order,
     * and an empty map gives "".
     */
    private String getQuery(HashMap<String,String> APIParam) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String,String> params : APIParam.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(params.getKey(), "UTF-8"));
            result.append("=");
            // A null value and the text "null" in any letter case are both sent as an empty value.
            if(params.getValue() != null && !params.getValue().equalsIgnoreCase("null")) {
                result.append(URLEncoder.encode(params.getValue(), "UTF-8"));
            }else {
                result.append(URLEncoder.encode("", "UTF-8"));
            }
        }

        return result.toString();
    }

    public void OnStartingService(){

    }

    /**
     * This default ignores the result. Override it to consume the JSON, which is null on any
     * failure.
     */
    public void OnGettingResult(JSONObject Result) throws JSONException, MethodNotDefinedException {

    }

    /**
     * This needs PhoneBookApp's context. It is true only when an active network exists and reports
     * itself connected.
     */
    public static boolean isNetConnectionAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) PhoneBookApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void InternetConnectionAvailable() {

    }

    public void InternetConnectionNotAvailable() {

    }
}
