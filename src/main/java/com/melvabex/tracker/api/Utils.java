package com.melvabex.tracker.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * A deep copy, so later changes to the original or its nested values do not reach the copy.
     */
    public static JSONObject cloneJSONObject(JSONObject obj) {
        try {
            return new JSONObject(obj.toString());
        } catch (JSONException e) {
            TrackerLog.getLogger().e("Tracker_Utils", "cloneJSONObject failed", e);
            return null;
        }
    }
}
