/*
 * Fetches text from an http or https URL on a background thread and passes it to the import
 * activity. onPreExecute clears the status text, disables the import button and shows a progress
 * bar. doInBackground issues a GET and reads the body line by line. onPostExecute re-enables the
 * button, hides the bar, and passes the result string, the status text view and a cancel button to
 * storeImportedFile. The activity is reached only through a weak reference, and the progress bar
 * is kept in a field between the two UI callbacks.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

//Class for importing from http.
class HttpTask extends AsyncTask<String, String, String> {

    /**
     * Prefix put before each connection error message, so a malformed URL yields "failureMalformed
     * URL Exception".
     */
    private final String failure;
    private WeakReference<Activity> activityRef;
    public static final String TAG = "HttpTaskTAG";
    /**
     * Null until onPreExecute assigns it; onPostExecute relies on that call order to hide the bar.
     */
    ProgressBar bar;

    //Store activity weak reference.
    public HttpTask(ImportSettingsActivity activity) {
        failure = "failure";
        activityRef = new WeakReference<>(activity);
        bar = null;
    }

    //After fetching from http, store the data (or show error).
    @Override
    protected void onPostExecute(String result) {
        Activity activity = activityRef.get();
        Button importhttpbutton = (Button) activity.findViewById(R.id.httpButton);
        importhttpbutton.setEnabled(true);
        bar.setVisibility(View.GONE);

        TextView tv3 = (TextView) activity.findViewById(R.id.httpTextView);
        Button cancel_import = (Button) activity.findViewById(R.id.button_cancel_import);

        ((ImportFileActivity) activity).storeImportedFile(result, tv3, cancel_import);
    }

    //Prepare GUI.
    @Override
    protected void onPreExecute() {
        Activity activity = activityRef.get();
        // Stored in the field so onPostExecute can hide the same bar without looking it up again.
        bar = (ProgressBar) activity.findViewById(R.id.progressBarhttp);
        TextView tv3 = (TextView) activity.findViewById(R.id.httpTextView);
        tv3.setText(activity.getText(R.string.empty));
        Button importhttpbutton = (Button) activity.findViewById(R.id.httpButton);
        importhttpbutton.setEnabled(false);
        bar.setVisibility(View.VISIBLE);
    }

        /*
         * Perform the http connection and fetch the data.
         * Args is url.
         */
    @Override
    protected String doInBackground(String... args) {

        String result;
        result = "failure";
        Activity activity = activityRef.get();

        // Any null or empty argument ends the fetch early with a plain message that has no
        // "failure" prefix.
        for (String s : args) {
            if (s == null || s.length() == 0) {
                result = "Please, provide the necessary parameters!";
                return result;
            }
        }

        result = null;
        //Connect to http url
        if (args[0].startsWith("http")) {
            String connurl = args[0];
            URL url;
            URLConnection conn = null;
            try {
                url = new URL(connurl);
                // A string such as "httpfoo" passes the earlier check but matches neither scheme,
                // so it returns "failureInvalid Url".
                if (connurl.startsWith("https://")) {
                    HttpsURLConnection myConnection = (HttpsURLConnection) url.openConnection();
                    conn = myConnection;
                    myConnection.setRequestMethod("GET");
                } else if (connurl.startsWith("http://")) {
                    HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
                    conn = myConnection;
                    myConnection.setRequestMethod("GET");
                } else {
                    return "failureInvalid Url";
                }
                //Read all lines of the data
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // readLine strips the original line endings and each line gets "\n" back, so a
                    // body "a\r\nb" becomes "a\nb\n".
                    sb.append(inputLine + "\n");
                }
                in.close();
                result = sb.toString();
            } catch (ProtocolException e) {
                result = failure + "Protocol Exception";
                Log.e(TAG, "Protocol Exception");
            } catch (MalformedURLException mue) {
                result = failure + "Malformed URL Exception";
                Log.e(TAG, failure + "Malformed URL Exception");
            } catch (IOException e) {
                // Other I/O errors append the exception's own message after the prefix.
                result = failure + e.getMessage();
                Log.e(TAG, failure + "IO Exception");
            } finally {
                // Runs after success or any caught error, so an opened connection is disconnected
                // either way.
                if (conn != null) {
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn).disconnect();
                    } else {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
            }
            return result;
        }
        return null;
    }

}
