/*
 * The categories of the resource library: their names, and which of them are apps.
 */
package e.g.u.w1;

import java.util.HashMap;
import java.util.Map;

public class CataConfig {
    public static final String CATA_APP = "100000001";

    public static final Map<String, String> cataNames = new HashMap<>();

    static {
        cataNames.put(CATA_APP, "应用");
        cataNames.put("100000002", "课程");
        cataNames.put("100000005", "报纸");
        cataNames.put("100000008", "专题");
        cataNames.put("100000011", "视频");
        cataNames.put("100000012", "音频");
    }

    public static boolean isAppCata(String cataId) {
        return CATA_APP.equals(cataId);
    }
}
