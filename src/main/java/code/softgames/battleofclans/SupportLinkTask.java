/*
 * Fetches a link in the background and opens it. onPreExecute shows a spinner dialog on the UI
 * thread, and doInBackground POSTs to the app_more string resource and keeps the whole response
 * body as the link. onPostExecute then dismisses the dialog and either views the link or shows an
 * error toast. The link and the dialog are instance fields shared by these steps, and an AsyncTask
 * runs only once per instance.
 */
package code.softgames.battleofclans;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import code.softgames.battleofclans.util.StreamReader;

// Background task for getting new More Games Link
public final class SupportLinkTask extends AsyncTask
{
    final SoftgamesSupport support;
    /**
     * Used for the progress dialog and the error toast; the link itself is started through
     * support.
     */
    private Context context;
    /**
     * Holds the whole response body from downloadUrl; it stays null if the request fails before
     * reading, and onPostExecute reports that as an error.
     */
    private String url = null;
    private ProgressDialog progressDialog;
    public SupportLinkTask(final SoftgamesSupport support, final Context context)
    {
        this.support = support;
        this.context = context;
    }
    /**
     * Returns true only when the POST, the body read and the stream close all succeed; any
     * exception gives false, for example a close failure after the body was already read.
     */
    private Boolean downloadUrl() {
        final String moreLink = support.getResources().getString(R.string.app_more);
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(moreLink);
        boolean success;
        try {
            // execute the request
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            // get the response content
            final InputStream stream = httpResponse.getEntity().getContent();
            // read the response into a string
            this.url = StreamReader.readAll(stream);
            // shut down our stream
            stream.close();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        // shut down our client
        httpClient.getConnectionManager().shutdown();
        return success;
    }
    // Background thread.
    protected final Object doInBackground(final Object[] params) {
        return this.downloadUrl();
    }
    // On success open the fetched url, otherwise show "An error occurred!" toast
    protected final void onPostExecute(final Object result) {
        final Boolean success = (Boolean)result;
        Log.i("SoftgamesSupport", "onPostExecute: " + success);

        // Dismiss only while the dialog is showing and still has a window, because the screen may
        // have gone away during the download.
        if (this.progressDialog != null && this.progressDialog.isShowing())
        {
            if (this.progressDialog.getWindow() != null)
            {
                this.progressDialog.dismiss();
            }
        }
        this.progressDialog = null;
        // An empty body also counts as a failure, for example a successful reply with no content.
        if(success==null||!success||this.url==null||this.url.length()==0)
        {
            Toast.makeText(this.context, "An error occurred!", Toast.LENGTH_LONG).show();
            return;
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
            support.startActivity(intent);
        }
    }
    // Non-cancelable progress dialog
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        this.progressDialog.show();
    }
}
