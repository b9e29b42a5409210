package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * An icon request, sent by the launcher as one JSON object whose "type" is "app", "shortcut" or
 * "category"; the other keys are named after the getters.
 */
public abstract class AbstractConfig {
    final JSONObject json;

    AbstractConfig(JSONObject json) {
        this.json = json;
    }

    public static AbstractConfig getInstanceFromJson(String configString) {
        try {
            JSONObject json = new JSONObject(configString);
            String type = json.getString("type");
            switch (type) {
                case "app":
                    return new AppConfig(json);
                case "shortcut":
                    return new ShortcutConfig(json);
                case "category":
                    return new CategoryConfig(json);
                default:
                    throw new IllegalArgumentException("Unknown config type: " + type);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid config: " + configString, e);
        }
    }

    /**
     * True for a home-screen icon, false for the drawer.
     */
    public boolean isBubble() {
        return json.optBoolean("bubble");
    }

    public int getAction() {
        return json.optInt("action");
    }

    /**
     * -1, the current user, when missing.
     */
    public int getUserid() {
        return json.optInt("userid", -1);
    }

    public float getSize() {
        return (float) json.optDouble("size");
    }

    /**
     * A name made from the config's keys and values in key order, so the same config always
     * names the same file and different configs different files.
     */
    public String fileName() {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(JSONObject.quote(key)).append(':').append(JSONObject.quote(String.valueOf(json.opt(key)))).append(',');
        }
        return UUID.nameUUIDFromBytes(values.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
    }
}
