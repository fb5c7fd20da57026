/*
 * Version details with a description, a download address and a creation time, all plain Strings;
 * nothing here compares or validates versions.
 */
package com.pribevo.app.asiptest.bean.resp;

/**
 * 版本信息，createDate为毫秒时间戳
 */
public class GetVersionResp {
    private String version;
    private String description;
    private String downloadUrl;
    /**
     * Milliseconds held as text, so the value must be parsed to a long before it can be formatted
     * as a date.
     */
    private String createDate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
