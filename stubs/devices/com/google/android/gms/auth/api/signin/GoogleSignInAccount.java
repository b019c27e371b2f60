// Stand-in for Play services sign-in (play-services-auth is not served): only the member the app calls.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account as stored in the sign-in preferences (JSON).
 */
public class GoogleSignInAccount {

    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads a stored account; throws when the text is not a JSON object.
     */
    public static GoogleSignInAccount T(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
