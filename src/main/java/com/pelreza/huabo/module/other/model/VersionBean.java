/*
 * Plain data holder for the reply of the version check that VersionApi.getSplashPic emits: a
 * result string plus a nested DataBean. Every field is a String with a matching getter and setter.
 * No method checks or converts a value, so callers must handle nulls and parse version or level
 * themselves.
 */
package com.pelreza.huabo.module.other.model;

public class VersionBean {

    /**
     * Status text of the reply, stored exactly as given.
     */
    private String result;
    /**
     * Payload of the reply; stays null until set.
     */
    private DataBean data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Version details plus an ad image id and link, all kept as raw strings.
     */
    public static class DataBean {

        private String ad_image_id;
        private String version_id;
        private String ad_image_link;
        private String version;
        private String app_type;
        private String level;

        public String getAd_image_id() {
            return ad_image_id;
        }

        public void setAd_image_id(String ad_image_id) {
            this.ad_image_id = ad_image_id;
        }

        public String getVersion_id() {
            return version_id;
        }

        public void setVersion_id(String version_id) {
            this.version_id = version_id;
        }

        public String getAd_image_link() {
            return ad_image_link;
        }

        public void setAd_image_link(String ad_image_link) {
            this.ad_image_link = ad_image_link;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getApp_type() {
            return app_type;
        }

        public void setApp_type(String app_type) {
            this.app_type = app_type;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }
}
