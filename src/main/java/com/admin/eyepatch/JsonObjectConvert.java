package com.admin.eyepatch;

import org.json.JSONObject;

import okhttp3.Response;

public class JsonObjectConvert {

    /**
     * Reads the whole body of a plain (unencrypted) answer as one JSON object.
     */
    public JSONObject convertResponse(Response response) throws Throwable {
        // string() reads and closes the body, so a response can be converted only once; a body
        // that is not one JSON object throws.
        return new JSONObject(response.body().string());
    }
}
