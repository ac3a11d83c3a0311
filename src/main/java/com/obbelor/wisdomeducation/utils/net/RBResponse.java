package com.obbelor.wisdomeducation.utils.net;

/**
 * Base of the responses that HttpLoader (Volley) parses with Gson. The server answers
 * {"success":true|false, ...}; the whole raw body is kept in response for the callers, which read
 * their own keys from it.
 */
public class RBResponse {

    private boolean success;

    /**
     * The raw JSON body. Transient, so Gson never fills it from a "response" key.
     */
    transient String response;

    public RBResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", response=" + response + "}";
    }
}
