package com.netease.mpay.oversea;

import java.util.Map;
import java.util.TreeMap;

/**
 * A readable form of syncRoleInfo's map, for the log and the debug dialog.
 */
public class RoleInfoKeys {
    public static final String ROLE_ID = "role_id";

    /** One "key: value" line per entry, keys in order; role_id must be present. */
    public static String getRoleInfo(Map<String, String> map) {
        // A key present with a null value passes this check.
        if (!map.containsKey(ROLE_ID)) {
            throw new IllegalArgumentException("role info without " + ROLE_ID);
        }
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys, so the same entries give the same text in any map
        // order. Example: {b=2, role_id=7, a=1} gives "a: 1\nb: 2\nrole_id: 7\n".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }
}
