package com.galdetor.core.http;

import com.galdetor.core.network.ApiResponse;
import com.galdetor.core.network.HttpRequest;

public class HttpClient {
    /**
     * Null when there is no request or the server could not be reached.
     */
    public static ApiResponse execute(HttpRequest request) {
        return request != null ? request.send() : null;
    }
}
