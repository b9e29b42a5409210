/*
 * Getter of a category request reads "categoryName" from the JSON, or null when absent.
 */
package fenrelia.icongenerator.config;

import org.json.JSONObject;

public class CategoryConfig extends AbstractConfig {

    CategoryConfig(JSONObject json) {
        super(json);
    }

    public String getCategoryName() {
        return json.optString("categoryName", null);
    }
}
