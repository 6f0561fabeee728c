// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not served here): carries only the
// error, null when the request was answered.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
