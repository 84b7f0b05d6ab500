/*
 * Translates a phrase into the device language in the background and reports the outcome to a
 * TranslationListener. translate() cancels any running task and starts a TranslateTask. The task
 * first checks TranslatorCache; on a miss it requests the translation from a web service over
 * HTTPS, parses the XML reply and stores the result in the cache. Only one task is tracked at a
 * time, and onPause() cancels it so no stale result reaches the listener.
 */
package com.zalrevia.splayer;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Translator {
    Translator(TranslationListener listener, String apiKey) {
        listener_ = listener;
        apiKey_ = apiKey;
    }

    public void translate(String sourceStr) {
        // cancel(false) does not interrupt the background work, but a cancelled AsyncTask skips
        // onPostExecute, so only the newest request is reported.
        cancel();
        task_ = new TranslateTask(listener_, apiKey_);
        task_.execute(sourceStr);
    }

    public void onPause() {
        cancel();
    }

    private void cancel() {
        if (task_ != null) {
            task_.cancel(false);
        }
    }

    /**
     * Result carries the source text, the translation or null, and one of the TranslationListener
     * codes from doInBackground to onPostExecute.
     */
    private static class TranslateTask extends AsyncTask<String, Void, TranslateTask.Result> {
        public static class Result {
            Result(String sourceStr, String translatedStr, int result) {
                this.sourceStr = sourceStr;
                this.translatedStr = translatedStr;
                this.result = result;
            }
            public String sourceStr;
            public String translatedStr;
            public int result;
        }
        public TranslateTask(TranslationListener listener, String apiKey) {
            listener_ = listener;
            apiKey_ = apiKey;
        }

        /**
         * Runs on the background thread and does not throw for network or parse failures: each
         * step that can fail logs the error and returns COMMUNICATION_ERROR with a null
         * translation.
         */
        private Result fetchTranslation(String sourceStr) {
            URL url;
            try {
                Uri.Builder uriBuilder = new Uri.Builder();
                // The key, the target language taken from the device locale and the source text go
                // in as query parameters, which Uri.Builder encodes.
                Uri uri = uriBuilder.scheme("https")
                        .authority("translate.yandex.net")
                        .appendPath("api")
                        .appendPath("v1.5")
                        .appendPath("tr")
                        .appendPath("translate")
                        .appendQueryParameter("key", apiKey_)
                        .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                        .appendQueryParameter("text", sourceStr)
                        .build();
                url = new URL(uri.toString());
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Could not create url", e);
                return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
            }

            HttpURLConnection urlConnection = null;
            try {
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // Any status other than 200 counts as a failure before the body is read.
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e(LOG_TAG, "Server error: " + urlConnection.getResponseCode());
                        return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                    }
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Connection error", e);
                    return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                }


                InputStream in;
                try {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not read data from connection", e);
                    return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                }

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // do not expand entity references from the server response
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db;
                try {
                    db = dbf.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    Log.e(LOG_TAG, "Could not create xml parser", e);
                    return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                }

                Document doc;
                try {
                    doc = db.parse(in);
                } catch (SAXException e) {
                    Log.e(LOG_TAG, "Could not parse server response", e);
                    return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not parse server response", e);
                    return new Result(sourceStr, null, TranslationListener.COMMUNICATION_ERROR);
                }
                // Only the first text element is used; a reply without one gives TRANSLATION_ERROR
                // rather than a communication error.
                NodeList textNodes = doc.getElementsByTagName("text");
                if (textNodes.getLength() == 0) {
                    Log.e(LOG_TAG, "no texts tag in response");
                    return new Result(sourceStr, null, TranslationListener.TRANSLATION_ERROR);
                }
                String translated = textNodes.item(0).getTextContent();
                // Only successful translations are cached, so failed phrases are fetched again
                // next time.
                TranslatorCache.put(sourceStr, translated);

                return new Result(sourceStr, translated, TranslationListener.OK);
            } finally {
                // Runs on every return path, including the early error returns after the
                // connection was opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected Result doInBackground(String... params) {
            String sourceStr = params[0];
            // The cache is a database lookup, so it is done here off the main thread; a hit skips
            // the network entirely.
            String translated = TranslatorCache.get(sourceStr);
            if (translated != null) {
                Log.d(LOG_TAG, "translation found in cache");
                return new Result(sourceStr, translated, TranslationListener.OK);
            }

            return fetchTranslation(sourceStr);
        }

        @Override
        protected void onPostExecute(Result result) {
            // Runs on the main thread, so the listener can update views directly.
            listener_.onTranslated(result.result, result.sourceStr, result.translatedStr);
        }

        private TranslationListener listener_ ;
        private String apiKey_ ;
    }

    private TranslateTask task_;
    private TranslationListener listener_;
    private String apiKey_;

    private static String LOG_TAG = "Translator";
}
