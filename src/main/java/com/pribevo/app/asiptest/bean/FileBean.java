/*
 * Describes one entry of a local file listing, and is Serializable so a whole entry can be carried
 * with Java serialization.
 */
package com.pribevo.app.asiptest.bean;

import java.io.Serializable;

/**
 * 本地文件；type：0文件，1目录，-1返回上级
 */
public class FileBean implements Serializable {
    private String name;
    private String path;
    /**
     * Stored apart from name, so setting one never updates the other.
     */
    private String suffix;
    /**
     * Defaults to 0, so an entry whose type was never set counts as a file rather than a
     * directory.
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
