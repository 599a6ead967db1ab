/*
 * Carries an image entry's id, name and image URL as strings; because it is Serializable, an
 * instance can be written out and restored.
 */
package com.ixvivel.ec.model.data;

import java.io.Serializable;

public class ImageItem implements Serializable{

    /**
     * Keep this fixed at 1, since changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String img_url;

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
