package fenrelia.icongenerator.config;

import org.json.JSONObject;

public class ShortcutConfig extends AbstractConfig {

    ShortcutConfig(JSONObject json) {
        super(json);
    }

    public String getIntent() {
        return json.optString("intent", null);
    }

    /**
     * The name the launcher wrote the shortcut's bitmap under, through openFile with "input".
     */
    public String getInputFileName() {
        return json.optString("inputFileName", null);
    }
}
