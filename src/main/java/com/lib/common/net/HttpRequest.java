/*
 * Runs one HTTP GET off the main thread and reports the outcome on the main thread. doInBackground
 * fetches the URL and, on status 200, passes the body text to the optional IDataProcess, whose
 * boolean becomes the result. Without a processor, any 200 response counts as success.
 * onPostExecute then calls OnSuccess or OnError on the optional callback.
 */
package com.lib.common.net;

import android.os.AsyncTask;

import com.lib.common.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest extends AsyncTask<Void, Void, Boolean> {

    IHttpRequestCallback Callback;
    IDataProcess DataProcess;
    String Url;

    public HttpRequest(String Url, IHttpRequestCallback Callback, IDataProcess DataProcess) {
        this.Url = Url;
        this.Callback = Callback;
        this.DataProcess = DataProcess;
        Utils.Log("HttpRequest Url: " + Url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        String data = "";
        try {
            HttpGet httpget = new HttpGet(Url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpget);
            // Any other status, or an IOException while connecting or reading, gives false without
            // processing the body.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                data = EntityUtils.toString(entity);
                if (DataProcess != null) {
                    return DataProcess.Process(data);
                } else {
                    return true;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            Utils.Log("HttpRequest IOException Data " + data);
        }


        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no callback, the result is simply dropped.
        if (Callback != null) {
            if (result) {
                Utils.Log("HttpRequest Success");
                Callback.OnSuccess();
            } else {
                Utils.Log("HttpRequest Error");
                Callback.OnError();
            }

        }

    }
}
