/*
 * Invitee parsed from JSON. The fields start as "". When the object is present, a missing email or
 * name stays "", but a missing send_invite_url becomes null. A null object keeps all three as "".
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteFriendUser implements Serializable {

    private String email = "";
    private String name = "";
    private String send_invite_url = "";

    public InviteFriendUser(JSONObject jObj) {
        if (jObj != null) {
            email = jObj.has("email") ? jObj.optString("email") : "";
            name = jObj.has("name") ? jObj.optString("name") : "";
            send_invite_url = jObj.has("send_invite_url") ? jObj.optString("send_invite_url") : null;
        }
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSend_invite_url() {
        return send_invite_url;
    }
}
