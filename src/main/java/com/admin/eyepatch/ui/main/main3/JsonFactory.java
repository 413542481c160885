/*
 * Static helpers that pull reply text out of JSON response strings, plus a holder for one shared
 * instance. Parse failures are printed and each method returns what it has so far.
 */
package com.admin.eyepatch.ui.main.main3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFactory {

    private static JsonFactory mJsonFactory;

    private JsonFactory() {

    }

    /**
     * Returns a new instance on each call until setmJsonFactory stores one.
     */
    public static JsonFactory getInstance(){
        if(mJsonFactory == null){
            return new JsonFactory();
        }

        return mJsonFactory;
    }

    public static String getDefaultJson(String text){
        String reply=null;
        try {
            // Malformed text is caught below and yields null.
            JSONObject jsonObject=new JSONObject(text);
            JSONObject answer=jsonObject.optJSONObject("answer");
            reply=answer.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }
    /**
     * Reads the same answer.text path as getDefaultJson.
     */
    public static String getWeatherJson(String text){
        String reply=null;
        try {
            JSONObject jsonObject=new JSONObject(text);
            JSONObject answer=jsonObject.optJSONObject("answer");
            reply=answer.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }
    public static String getJokeJson(String text){
        StringBuilder joke=new StringBuilder();
        try {
            JSONObject jsonObject=new JSONObject(text);
            JSONObject data=jsonObject.getJSONObject("data");
            JSONArray result=data.getJSONArray("result");
            // Only the first result is used; e.g. title T and content C give the prefix, T in
            // quotes, a newline, four spaces, then C.
            JSONObject object=result.getJSONObject(0);
            joke.append("请听笑话:  \""+object.optString("title"));
            joke.append("\"\n    "+object.optString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return joke.toString();
    }

    public static void setmJsonFactory(JsonFactory jsonFactory) {
        mJsonFactory = jsonFactory;
    }
}
