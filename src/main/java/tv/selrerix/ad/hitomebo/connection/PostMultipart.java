package tv.selrerix.ad.hitomebo.connection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking multipart/form-data upload: text fields and files are collected, then post() sends them
 * and returns the reply's lines. Run it off the UI thread.
 */
public class PostMultipart {

    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final MediaType text;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public PostMultipart(String url, String charset) {
        this.url = url;
        this.text = MediaType.parse("text/plain; charset=" + charset);
    }

    public void addField(String name, String value) {
        body.addFormDataPart(name, null, RequestBody.create(text, value));
    }

    public void addFile(String fieldName, File uploadFile) {
        body.addFormDataPart(fieldName, uploadFile.getName(), RequestBody.create(JPEG, uploadFile));
    }

    /**
     * A reply other than 2xx, or no reply, is an IOException.
     */
    public List<String> post() throws IOException {
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            List<String> lines = new ArrayList<>();
            for (String line : response.body().string().split("\n")) {
                lines.add(line);
            }
            return lines;
        }
    }
}
