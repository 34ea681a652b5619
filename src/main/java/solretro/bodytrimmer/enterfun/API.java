/*
 * Sends a package name to a server over HTTP, either as a form-encoded POST body or as a GET query
 * parameter, and returns the whole response body as one string. Both public methods open their own
 * connection and pass it to readBody, which reads the body as UTF-8. Any IOException, including
 * one raised for an error status, is printed and turned into a null result, so callers must check
 * for null. Each call blocks until the response has been read, so it has to run off Android's main
 * thread.
 */
package solretro.bodytrimmer.enterfun;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class API {

    /**
     * Posts the package name as the form field packagename and returns the response body, or
     * null on any failure.
     */
    public static String callAPI(Context context, String url, String packageName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The name is URL-encoded so that spaces or ampersands in it cannot break the form
            // body; a space, for example, is sent as a plus sign.
            out.write(("packagename=" + URLEncoder.encode(packageName, "UTF-8")).getBytes("UTF-8"));
            // The body must be fully written and the stream closed before readBody asks for the
            // response.
            out.close();
            return readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the package name as the query parameter packagename and returns the response body,
     * or null on any failure.
     */
    public static String startSynchronousGetRequest(Context context, String url, String packageName) {
        try {
            // The encoded name is added after a question mark, so url must not already carry a
            // query string, or the address ends up with two of them.
            URL getUrl = new URL(url + "?packagename=" + URLEncoder.encode(packageName, "UTF-8"));
            return readBody((HttpURLConnection) getUrl.openConnection());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // An HTTP error status makes getInputStream throw, so only a successful body is returned.
    private static String readBody(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line terminators, so a body with the lines a and b comes back as ab.
            body.append(line);
        }
        reader.close();
        return body.toString();
    }
}
