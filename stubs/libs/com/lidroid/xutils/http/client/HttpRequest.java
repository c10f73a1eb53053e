/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest): only the request method names the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST here; xUtils 2 also defines PUT, DELETE and other methods.
     */
    public enum HttpMethod {
        GET, POST
    }
}
