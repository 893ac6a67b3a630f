/*
 * Fetches a URL's body as text with a plain HTTP GET. fetch opens the connection and passes its
 * buffered input stream to readStream, which gathers the lines into one string. A failure before
 * reading starts is logged and yields null.
 */
package com.norvenor.livewallpaper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UrlFetcher {
    private static final String TAG = "UrlFetcher";

    public UrlFetcher(){

    }

    /**
     * Ends each line with '\n', so "a\r\nb" comes back as "a\nb\n" and a body without a final
     * newline gains one. A read error keeps the lines gathered so far, and the finally block tries
     * to close the stream whatever happens.
     */
    private String readStream(InputStream iStrm) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(iStrm));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                iStrm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Returns null when the URL is malformed or opening or connecting fails. getInputStream also
     * throws for error statuses such as 404, so those give null too. Once reading has begun,
     * readStream absorbs its own errors and returns partial text.
     */
    public String fetch(String urlToFetch)  {
        String response = null;
        HttpURLConnection urlConnection;
        try {

            URL url = new URL(urlToFetch);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            InputStream iStrm = new BufferedInputStream(urlConnection.getInputStream());
            response = readStream(iStrm);

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }

}
