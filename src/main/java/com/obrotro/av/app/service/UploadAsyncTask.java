/*
 * Uploads one file as multipart/form-data to the orders path under the base URL, on a background
 * thread. doInBackground opens an HttpURLConnection and writes a single part named "license" that
 * carries the file's name and full contents, followed by the closing boundary. It then reads the
 * response text line by line. Failures are printed, the connection is disconnected in finally, and
 * the task returns null. Only fileupload[0] is read.
 */
package com.obrotro.av.app.service;

import android.os.AsyncTask;

import com.obrotro.av.app.utils.PLConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UploadAsyncTask extends AsyncTask<File, Void, Integer> {
    @Override
    protected Integer doInBackground(File... fileupload) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Each part opens with "--" plus this boundary, and the body ends with "--" plus the
        // boundary plus "--"; the same string must appear in the Content-Type header.
        String boundary = "*****";

        String urlString = PLConstants.getBaseUrl() + "/order/orders.php";
        String attachmentName = "license";

        HttpURLConnection conn = null;
        try {

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            // Enables writing a request body, which this POST needs.
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + boundary);

            // A missing file throws FileNotFoundException, which is caught as an IOException
            // below, so no body is written.
            InputStream fis = new BufferedInputStream(new FileInputStream(fileupload[0]));

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());


            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // For a file named key.txt, this writes: Content-Disposition: form-data;
            // name="license";filename="key.txt", followed by CRLF.
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + attachmentName + "\";filename=\""
                    + fileupload[0].getName() + "\"" + lineEnd);

            // This blank line separates the part headers from the file bytes, as the multipart
            // format requires.
            dos.writeBytes(lineEnd);

            // file content goes between the part headers and the closing boundary
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int i = 0;
            // The file is copied in 1 KB chunks into memory, so the whole file is held in a byte
            // array before it is written.
            while ((i = fis.read(buff)) != -1) {
                byteBuffer.write(buff, 0, i);
            }

            byte[] ansToProcess = byteBuffer.toByteArray();
            dos.write(ansToProcess);


            dos.writeBytes(lineEnd);

            // The closing delimiter written here ends the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            dos.flush();
            // Closing the output finishes the body before getInputStream waits for the server's
            // reply.
            dos.close();

            InputStream is = new BufferedInputStream(conn.getInputStream());


            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            // Lines are joined with '\n', so the collected text ends with a newline and the
            // server's line endings are normalized.
            while ((line = rd.readLine()) != null) {
                response.append(line).append('\n');
            }

            rd.close();
            String licenseKey = response.toString();

            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects after both success and any caught failure.
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }
}
