// Part of the RongCloud IM SDK stand-in (io.rong.message): what the command message and the
// command notification message share, an app command name with its data, JSON {"name", "data"}.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

abstract class CommandContent extends JsonContent {
    private String name;
    private String data;

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("data", data);
    }

    @Override
    void read(JSONObject json) {
        name = opt(json, "name");
        data = opt(json, "data");
    }
}
