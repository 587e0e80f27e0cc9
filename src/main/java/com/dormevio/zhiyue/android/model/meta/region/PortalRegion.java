/*
 * Plain data holder for a region: an id, a name, an app id and a center point whose longitude and
 * latitude are kept as strings.
 */
package com.dormevio.zhiyue.android.model.meta.region;

/**
 * 生活圈
 */
public class PortalRegion {
    /**
     * Coordinates stay exactly as received; nothing here parses or checks them.
     */
    public static class Location {
        String longitude;
        String latitude;

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }

    String id;
    String name;
    String appId;
    Location center;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public Location getCenter() {
        return center;
    }
}
