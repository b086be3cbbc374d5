/*
 * Performs a blocking HTTP GET and returns the whole response body as text. fetchUrl opens the
 * connection and hands its buffered input stream to readStream, which reads it line by line and
 * closes it. Any failure in fetchUrl is logged under TAG and reported by returning null, so
 * callers must check for null.
 */
package photography.gallery.photovideo;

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

public class ApiClient {

    private static final String TAG = "b";

    /**
     * If an IOException occurs mid-read, the text read so far is still returned, since the error
     * is only printed; the stream is closed either way.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            // readLine drops line terminators, so each line gets '\n' added back; a body "a\r\nb"
            // comes out as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                response.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    /**
     * Runs the request on the calling thread, and Android rejects network calls on the main
     * thread.
     */
    public String fetchUrl(String requestURL) {
        try {
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            InputStream is = new BufferedInputStream(conn.getInputStream());
            return readStream(is);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        return null;
    }
}
