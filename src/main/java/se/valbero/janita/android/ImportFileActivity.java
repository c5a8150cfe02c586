/*
 * Lets the user fetch a text file over HTTP(S) or SFTP, or paste it from the clipboard, and saves
 * any successful result as the private app file anita.wcf. Radio buttons swap in one of three
 * input fragments, whose buttons lead to getHttp, importFileSftp or pasteButtonClicked. Both
 * network paths run in AsyncTask subclasses that hold the activity only through a WeakReference.
 * Their background step returns either the file text or an error string prefixed with "failure".
 * Their post-execute step hands that result to storeImportedFile, which either shows the error or
 * writes the file.
 */
package se.valbero.janita.android;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import se.valbero.android.config.SftpFragment;
import se.valbero.janita.SshTransport;

public class ImportFileActivity extends FragmentActivity {
    /**
     * Prefix on every error result from the tasks; storeImportedFile strips it to get the message
     * shown, and imported text that itself begins with this word is treated as an error too.
     */
    private final String failure = "failure";
    boolean testing;
    String TerminalKeyDef ;
    String KeyboardMap ;
    String PanelPath ;

    /**
     * Fills in default file names and sets testing to true for each new instance.
     */
    public ImportFileActivity() {
        this.testing = true;
        this.TerminalKeyDef =  ".\\anita.key";
        this.KeyboardMap =  ".\\anita-capson.map" ;
        this.PanelPath =  "janita.but" ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_file);

    }

    /**
     * Downloads the text at a URL off the main thread, disabling its button and showing a progress
     * bar until the result arrives.
     */
    static class HttpTask extends AsyncTask<String, String, String> {
        private WeakReference<ImportFileActivity> activityRef;
        public HttpTask(ImportFileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        /**
         * Runs on the main thread after doInBackground: returns early if the activity was
         * collected, otherwise re-enables the button, hides the bar cached by onPreExecute and
         * lets storeImportedFile show an error or save the text.
         */
        @Override
        protected void onPostExecute(String inputimport)  {
            ImportFileActivity instance = activityRef.get();
            if (instance == null) return; // the activity is gone, e.g. recreated on rotation
            Button button = instance.findViewById(R.id.httpButton);
            button.setEnabled(true);
            bar.setVisibility(View.GONE);
            instance.storeImportedFile(inputimport, instance.findViewById(R.id.httpTextView), instance.findViewById(R.id.button_cancel_import) );
        }
        /**
         * Caches the progress bar in the bar field so onPostExecute hides the same view, clears
         * the last status message and blocks a second request while this one runs.
         */
        @Override
        protected void onPreExecute() {
            ImportFileActivity instance = activityRef.get();
            bar = instance.findViewById(R.id.progressBarhttp);
            TextView textView = instance.findViewById(R.id.httpTextView);
            textView.setText(instance.getText(R.string.empty));
            instance.findViewById(R.id.httpButton).setEnabled(false);
            bar.setVisibility(View.VISIBLE);
        }

        /**
         * Rejects any null or empty parameter, then reads the whole response body with GET,
         * re-joining lines with "\n", so a body of "a\r\nb" comes back as "a\nb\n". Failures
         * return "failure" plus a reason instead of throwing.
         */
        @Override
        protected String doInBackground(String... input)  {
            ImportFileActivity instance = activityRef.get();
            HttpURLConnection connection = null;
            URL url = null;
            String httpUrlStr = "";

            for (String param:input) {
                if (param==null || param.length()==0) {
                    return "failure" + "Please, provide the necessary parameters!";
                }
            }
            httpUrlStr = input[0];
            if (httpUrlStr.startsWith("http")) {
                try {
                    url = new URL(httpUrlStr);
                    if (httpUrlStr.startsWith("https://")) {
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        connection = conn;
                        conn.setRequestMethod("GET");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseContent = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            responseContent.append(line + "\n");
                        }
                        reader.close();
                        String returnVal = responseContent.toString();
                        return returnVal;
                    } else if (httpUrlStr.startsWith("http://")) {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        connection = conn;
                        conn.setRequestMethod("GET");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseContent = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            responseContent.append(line + "\n");
                        }
                        reader.close();
                        String returnVal = responseContent.toString();
                        return returnVal;
                    }

                } catch (ProtocolException e) {
                    String returnVal = "failure" + "Protocol Exception";
                    Log.e(TAG, "Protocol Exception");
                    return returnVal;
                } catch (MalformedURLException e) {
                    String returnVal = "failure" + "Malformed URL Exception";
                    Log.e(TAG, "failure" + "Malformed URL Exception");
                    return returnVal;
                } catch (IOException e) {
                    String returnVal = "failure" + e.getMessage();
                    Log.e(TAG, "failure" + "IO Exception");
                    return returnVal;
                } finally {
                    if (connection != null) {
                        if (connection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection)connection).disconnect();
                        } else {
                            connection.disconnect();
                        }
                    }
                    connection = null;
                }
                String returnVal = "failure" + "Invalid Url";
                return returnVal;
            }
            return "failure" + "Invalid Url";
            }

        ProgressBar bar = null;
    }

    /**
     * Passes the URL typed into editTextHttpUrl as the task's single parameter.
     */
    public void getHttp(View view) {
        String[] param = new String[1];
        param[0] = ((EditText) findViewById(R.id.editTextHttpUrl)).getText().toString();
        new HttpTask(this).execute(param);
    }

    public void doCancel(View view) {
        finish();
    }


    /**
     * Collects host, remote path (from the autologin_1 field), user and password in the SftpTask
     * index order and starts the task. Index 4 is left empty, and the null return carries nothing;
     * the result reaches the user through SftpTask.onPostExecute.
     */
    public String importFileSftp(View view) {
        String[] param = new String[5];

        param[0] = ((EditText) findViewById(R.id.sftphostinput)).getText().toString();
        param[1] = ((EditText) findViewById(R.id.autologin_1)).getText().toString();
        param[2] = ((EditText) findViewById(R.id.sftpuserinput)).getText().toString();
        param[3] = ((EditText) findViewById(R.id.sftppwdinput)).getText().toString();
        param[4] = "";

        new SftpTask(this).execute(param);
        return null;
    }

    /**
     * Downloads one remote file over SFTP with JSch, using the same WeakReference and
     * "failure"-prefix scheme as HttpTask.
     */
    static class SftpTask extends AsyncTask<String, String, String> {
        WeakReference<ImportFileActivity> weakReference;
        public SftpTask(ImportFileActivity context) {
            this.weakReference = new WeakReference<>(context);
        }

        static final int HOST = 0;
        static final int PATH = 1;
        static final int USER = 2;
        static final int PWD =  3;
        static final int TARGET =  4;

        /**
         * Clears the SFTP status text, disables the sftpButton view and shows the progress bar
         * while the download runs.
         */
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
            ImportFileActivity instance = weakReference.get();
            ProgressBar  bar = instance.findViewById(R.id.progressBar);
            TextView textView = instance.findViewById(R.id.sftpTextView);
            textView.setText(instance.getText(R.string.empty));
            instance.findViewById(R.id.sftpButton).setEnabled(false);
            bar.setVisibility(View.VISIBLE);
        }

        /**
         * Re-enables buttonImportsFtp, hides the bar and hands the result to storeImportedFile.
         */
        @Override
        protected void onPostExecute(String inputimport)  {
            ImportFileActivity instance = weakReference.get();
            if (instance == null) return; // the activity is gone, e.g. recreated on rotation
            Button button = instance.findViewById(R.id.buttonImportsFtp);
            button.setEnabled(true);
            instance.findViewById(R.id.progressBar).setVisibility(View.GONE);
            instance.storeImportedFile(inputimport, instance.findViewById(R.id.sftpTextView), button);
        }

        /**
         * Connects the session and the sftp channel with 5000 ms timeouts each, copies the file at
         * PATH into memory, closes both, and returns the text with every "\r\n" turned into "\n".
         * Any exception, a bad port number included, is logged frame by frame and returned as
         * "failure" plus its message.
         */
        @Override
        protected String doInBackground(String... inputParams)  {
            ImportFileActivity instance = weakReference.get();
            // Stops before the last index so the empty TARGET entry is not rejected; any other
            // null or empty value ends the task.
            for (int p = 0; p < inputParams.length-1; p++) {
                String elem = inputParams[p];
                if (elem==null || elem.isEmpty()) {
                    Log.e(TAG, "input==" + elem + "==");
                    return "failure" + "Please, provide the necessary parameters!";
                }
            }
            // Default SSH port. "example.org:2222" splits into host "example.org" and port 2222,
            // while a value with no colon, or with more than one, is used whole with port 22.
            int port=22;
            String hostport = inputParams[HOST];
            JSch jsch = new JSch();
            Session session = null;
            try {
                String[] hostport_array = hostport.split(":");
                if (hostport_array.length == 2) {
                    port = Integer.parseInt(hostport_array[1]);
                    hostport = hostport_array[0];
                }
                session = jsch.getSession(inputParams[USER], hostport, port);
                session.setPassword(inputParams[PWD]);
                // Runs before session.connect, given the app's private files directory.
                SshTransport.checkHostKey(jsch, session, instance.getFilesDir());
                session.connect(5000);
                Channel channel = session.openChannel("sftp");
                channel.connect(5000);
                ChannelSftp channelSftp = (ChannelSftp)channel;

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                channelSftp.get(inputParams[PATH], outputStream);

                channelSftp.exit();
                session.disconnect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(outputStream.toByteArray())));
                String string = new String(outputStream.toByteArray());
                String unixString = string.replace("\r\n", "\n");
                reader.close();
                return unixString;
            }
            catch(Exception e){
                for (StackTraceElement element:e.getStackTrace()) {
                    Log.e(TAG, element.toString());
                }
                return "failure" + e.getMessage();
            }
        }
    }

    /**
     * Acts only while the paste button shows the paste_map_file label. With no clip it writes "No
     * content"; with an HTML or plain-text clip it takes the first item's text, and any exception
     * there is shown in pasteTextView instead. A clip of another type leaves selected null, so
     * nothing is stored.
     */
    public void pasteButtonClicked(View view) {
        String selected = null;
        Button pastebtn = findViewById(R.id.pasteButton);
        if (pastebtn.getText().toString().equals(getString(R.string.paste_map_file))) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (!(clipboard.hasPrimaryClip())) {
                ((TextView) findViewById(R.id.pasteTextView)).setText("No content");

            } else {
                ClipDescription desc = clipboard.getPrimaryClipDescription();
                if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) ||
                        desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                    try {
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                        selected = item.getText().toString();
                    } catch (Exception e) {
                        String message = e.getMessage();
                        ((TextView) findViewById(R.id.pasteTextView)).setText(message);
                        return;
                    }
                }
            }
        } else {
            return;
        }
        if(selected != null) {
            TextView view1 = findViewById(R.id.pasteTextView);
            storeImportedFile(selected,view1, pastebtn);
        }
    }
    /**
     * A "failure" result is shown without its prefix, so "failureInvalid Url" displays "Invalid
     * Url", and anita.wcf is left as it was. Other text overwrites anita.wcf in private storage,
     * encoded with the default charset of getBytes. The file is then read back line by line as
     * UTF-8 and logged. A write error is only logged, and the read-back still runs.
     */
    public void storeImportedFile(String inputimport, TextView popuptextView, Button button) {
        String path = "anita.wcf";
        if (inputimport.startsWith(failure)) { // keep the stored file, show why the import failed
            popuptextView.setText(inputimport.substring(failure.length()));
            return;
        }

        try (FileOutputStream stream = getBaseContext().openFileOutput(path, Context.MODE_PRIVATE)) {
            stream.write(inputimport.getBytes());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        FileInputStream inputStream = null;
        String content = null;
        StringBuilder fileContent=null;
        try {
            inputStream = getBaseContext().openFileInput(path);
            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            fileContent = new StringBuilder();
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line = reader.readLine();
            while (line != null) {
                fileContent.append(line).append('\n');
                line = reader.readLine();
            }
            content = fileContent.toString();
        } catch (IOException e) {
        } finally {
            content = fileContent.toString();
        }
        Log.i(TAG,"testar" + "\n"+ content);
    }

    /**
     * The chosen radio button's label picks the fragment for importFragmentView: "Paste file"
     * gives LocalFileFragment, "http" HttpImportFragment, "sFtp" SftpFragment. Any other label
     * commits nothing, and the match is case-sensitive.
     */
    public void importMethodSelected(View view) {
        String text = (String) ((RadioButton) view).getText();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setReorderingAllowed(true);
        switch ( text ) {
            case ("Paste file") : {
                fragmentTransaction.replace(R.id.importFragmentView, LocalFileFragment.class, null).commit();
                break;
            }
            case ("http") : {
                fragmentTransaction.replace(R.id.importFragmentView, HttpImportFragment.class, null).commit();
                break;
            }
            case ("sFtp") : {
                fragmentTransaction.replace(R.id.importFragmentView, SftpFragment.class, null).commit();
                break;
            }
        }

    }

    private static final String TAG = "ImportFileActivityTAG";
}
