// Stand-in for the Facebook SDK's GraphResponse (Facebook's Graph service can't be had here): the error that
// ended a Graph request, or null.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
