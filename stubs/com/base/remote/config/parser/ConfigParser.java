// Stand-in for the private SDK class com.base.remote.config.parser.ConfigParser (also imported as
// com.remote.config.parser.base.BaseParser): turns a remote config array into a Config.
// Config.parseJson reads the array's first object (an empty object when there is none), with the
// A/B group ("abv", 1 when missing) and tag ("tag") every config item has; subclasses read their
// keys from it.
package com.base.remote.config.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigParser {
    public abstract Config parse(JSONArray array);

    public static class Config {
        private int ab = 1;
        private String tag = "";

        public JSONObject parseJson(JSONArray jsonArray) {
            JSONObject json = jsonArray == null ? null : jsonArray.optJSONObject(0);
            if (json == null) {
                json = new JSONObject();
            }
            ab = json.optInt("abv", 1);
            tag = json.optString("tag");
            return json;
        }

        public int getAb() {
            return ab;
        }

        public String getTag() {
            return tag;
        }
    }
}
