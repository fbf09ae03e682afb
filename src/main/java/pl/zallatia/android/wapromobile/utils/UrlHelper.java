package pl.zallatia.android.wapromobile.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

import pl.zallatia.android.wapromobile.Application;

public class UrlHelper {

    public boolean IsUrl(String url, StringBuffer result) {
        StringBuffer protocol = new StringBuffer();
        StringBuffer path = new StringBuffer();

        return IsUrl(url, result, protocol, path);
    }

    boolean IsUrl(String url, StringBuffer result, StringBuffer protocol, StringBuffer path) {
        boolean isUrl = false;
        String trimmedUrl = url.trim();

        int position = trimmedUrl.indexOf(":");

        if (position >= 0) {
            protocol.append(trimmedUrl.substring(0, position).toLowerCase());

            if (protocol.toString().compareTo("http") == 0 || protocol.toString().compareTo("https") == 0 || protocol.toString().compareTo("file") == 0) {
                position++;
                if (position > 0) {
                    // replaceFirst removes the first '//' anywhere in the remainder, not only the
                    // one right after the colon.
                    path.append(trimmedUrl.substring(position).replaceFirst("//", ""));

                    if (path.length() > 0) {
                        isUrl = true;
                        trimmedUrl = protocol.toString() + "://" + path.toString();
                    }
                }
            }
        }

        result.append(trimmedUrl);

        return isUrl;
    }

    public void Open(String url, boolean pathEncoded) {
        Intent target = null;
        String urlLocalPath = "";
        Uri uri = null;
        boolean isUrl = false;

        StringBuffer protocol = new StringBuffer();
        StringBuffer path = new StringBuffer();

        StringBuffer parsedUrl = new StringBuffer();

        // Encoded input skips parsing, so protocol stays empty and the web branch below is taken.
        if (pathEncoded) {
            isUrl = true;
        } else {
            isUrl = IsUrl(url, parsedUrl, protocol, path);
        }

        if (isUrl) {
            target = new Intent(Intent.ACTION_VIEW);

            if (protocol.toString().compareTo("file") == 0) {
                String mime = "";
                Boolean isImage = false;

                urlLocalPath = path.toString();

                urlLocalPath = urlLocalPath.replace("/", "\\");

                if (urlLocalPath.length() > 2) {
                    String prefix = urlLocalPath.substring(0, 2);

                    if (prefix.compareTo(".\\") == 0) {
                        parsedUrl = new StringBuffer(protocol.toString() + "://" + urlLocalPath.substring(2));
                    }
                }

                // If the file does not exist, uri stays null and nothing is started.
                File file = new File(path.toString());

                if (file.exists()) {

                    uri = Uri.fromFile(file);
                    mime = URLConnection.guessContentTypeFromName(file.getName());

                    isImage = mime != null && mime.startsWith("image/");

                    if (!isImage) {
                        mime = "text/*";
                    }

                    target.setDataAndType(uri, mime);
                }

            } else {
                if (pathEncoded && (!url.startsWith("http://")) && !(url.startsWith("https://"))) {
                    urlLocalPath = "http://" + url.trim();
                } else {
                    urlLocalPath = pathEncoded ? url : parsedUrl.toString();
                }

                uri = Uri.parse(urlLocalPath);
                target.setData(uri);
            }

            if (uri != null) {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getInstance().getApplication().startActivity(target);
            }
        }
    }

}
