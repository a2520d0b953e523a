/*
 * What an InterceptorHolder hands to each of its checks: the response, read as text.
 */
package net;

public class InterceptEvent {
    private final Response response;

    public InterceptEvent(String bodyString) {
        response = new Response(bodyString);
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private final String bodyString;

        Response(String bodyString) {
            this.bodyString = bodyString;
        }

        public String getBodyString() {
            return bodyString;
        }
    }
}
