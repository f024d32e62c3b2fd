package com.sd.core.network.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：普通参数（字符串）和文件参数，按放入的顺序保存。
 */
public class RequestParams {

    protected final Map<String, String> urlParams = new LinkedHashMap<>();
    protected final Map<String, FileWrapper> fileParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    public RequestParams(String key, String value) {
        put(key, value);
    }

    /**
     * A null key is ignored; a null value is sent as an empty string.
     */
    public void put(String key, String value) {
        if (key != null) {
            urlParams.put(key, value == null ? "" : value);
        }
    }

    /**
     * 文件参数，文件不存在时抛出 FileNotFoundException
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        if (key != null) {
            fileParams.put(key, new FileWrapper(file));
        }
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, FileWrapper> getFileParams() {
        return fileParams;
    }

    /**
     * The parameter names joined with "&", without their values: it is sent to analytics, and the
     * values carry the access token and account data.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
        }
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
        }
        return result.toString();
    }

    public static class FileWrapper {
        public final File file;

        public FileWrapper(File file) {
            this.file = file;
        }
    }
}
