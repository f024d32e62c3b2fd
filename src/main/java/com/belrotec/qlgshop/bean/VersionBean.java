/*
 * Holds one version record as a BaseModel subclass: an int version code, a display version string,
 * a text body and a path, each with plain accessors.
 */
package com.belrotec.qlgshop.bean;

/**
 * Reply of the latest app version.
 */
public class VersionBean extends BaseModel {

    private ResultBean result;

    /**
     * Returns a single ResultBean, not a list; null until set.
     */
    @Override
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * versioncode is compared with the installed version code; path is the apk url.
     */
    public static class ResultBean {

        /**
         * versioncode is a primitive, so an absent code reads 0, and any installed code of 1 or
         * more compares greater.
         */
        private int versioncode;
        private String versions;
        private String content;
        private String path;

        public int getVersioncode() {
            return versioncode;
        }

        public void setVersioncode(int versioncode) {
            this.versioncode = versioncode;
        }

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
