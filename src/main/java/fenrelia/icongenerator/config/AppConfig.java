/*
 * Getters of an app request read its package and activity keys from the launcher's JSON, giving
 * null when a key is missing.
 */
package fenrelia.icongenerator.config;

import org.json.JSONObject;

public class AppConfig extends AbstractConfig {

    AppConfig(JSONObject json) {
        super(json);
    }

    public String getPackageName() {
        return json.optString("packageName", null);
    }

    public String getActivityName() {
        return json.optString("activityName", null);
    }
}
