/*
 * Holds a file's id, name, type and extension as plain mutable fields; the one-argument
 * constructor sets only the name, leaving id at 0 and the other strings null until their setters
 * run.
 */
package com.ixvivel.ec.model.data;

public class FileInfo {

    private String ext;
    private int id;
    private String name;
    private String type;

    public FileInfo() {

    }

    public FileInfo(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
