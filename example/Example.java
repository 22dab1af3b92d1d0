/*
 * Walks one service through each gateway call in order, printing every answer: a token request, an
 * echo message with a small map, an upload of a short UTF-8 text file, a download of that file by
 * the id the upload returned, and an H5 page URL. The download needs the upload's file id, so
 * those two calls must stay in this order. Every request carries its own trace number of EX plus
 * the current epoch milliseconds.
 */
import com.eldaza.sap.sdk.ServiceBean;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.service.OpenApiService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Runs each job once against the gateway named in the file that SDK_PATH points at.
 */
public class Example {

    public static void main(String[] args) {
        OpenApiService service = ServiceBean.getService();

        GetTokenIn tokenIn = new GetTokenIn();
        tokenIn.setTraceno("EX" + System.currentTimeMillis());
        System.out.println("getToken: " + service.getToken(tokenIn).getToken());

        ApiHeader header = new ApiHeader();
        header.setMsgtype("echo");
        header.setTraceno("EX" + System.currentTimeMillis());
        System.out.println("invoke: " + service.invoke(header, Collections.singletonMap("hello", "世界")).getBody());

        UploadFileIn uploadIn = new UploadFileIn();
        uploadIn.setFilename("hello.txt");
        uploadIn.setTraceno("EX" + System.currentTimeMillis());
        uploadIn.setFile("你好，网关".getBytes(StandardCharsets.UTF_8));
        UploadFileOut uploaded = service.uploadFile(uploadIn);
        System.out.println("uploadFile: " + uploaded.getResultcode() + " fileid " + uploaded.getFileid());

        DownloadFileIn downloadIn = new DownloadFileIn();
        downloadIn.setTraceno("EX" + System.currentTimeMillis());
        downloadIn.setFileid(uploaded.getFileid());
        // The body comes back as raw bytes; decoding it with UTF-8, the charset used for the
        // upload, gives the original text back.
        System.out.println("downloadFile: " + new String(service.downloadFile(downloadIn).getBody(), StandardCharsets.UTF_8));

        System.out.println("makeGetH5Url: " + service.makeGetH5Url("group1", "EX" + System.currentTimeMillis(),
                Collections.singletonMap("page", "home")).totalUrl());
    }
}
