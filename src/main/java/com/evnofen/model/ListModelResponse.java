/*
 * Wraps a list together with a title and a message from a response JSON object. fromJSON fills the
 * fields, and the setters let callers replace them afterward.
 */
package com.evnofen.model;

import org.json.JSONObject;

public class ListModelResponse {
    private String title;
    private String message;
    private ListModel list ;

    public static String TITLE = "title" ;
    public static String MESSAGE = "message"  ;
    public static String LIST = "list" ;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ListModel getList() {
        return list;
    }

    public void setList(ListModel list) {
        this.list = list;
    }

    public static ListModelResponse fromJSON(JSONObject res) {
        if (res == null )
            return null ;

        ListModelResponse response = new ListModelResponse() ;

        // Unlike ListModel, title and message use plain optString, so absent keys give empty
        // strings rather than null. A missing list key gives a null list, because optJSONObject
        // passes null and ListModel.fromJSON returns null for it.
        response.title = res.optString(TITLE) ;
        response.message = res.optString(MESSAGE) ;
        response.list = ListModel.fromJSON(res.optJSONObject(LIST)) ;

        return response ;
    }
}
