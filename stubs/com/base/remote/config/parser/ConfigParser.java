// Stand-in for the private SDK class com.base.remote.config.parser.ConfigParser: turns a remote
// config array into a Config. Config.parseJson reads the array's first object (an empty object
// when there is none); subclasses read their keys from it.
package com.base.remote.config.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigParser {
    public abstract Config parse(JSONArray array);

    public static class Config {
        public JSONObject parseJson(JSONArray jsonArray) {
            JSONObject json = jsonArray == null ? null : jsonArray.optJSONObject(0);
            return json != null ? json : new JSONObject();
        }
    }
}
