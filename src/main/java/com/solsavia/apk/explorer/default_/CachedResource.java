/*
 * Serializable record of a fetched resource: its name, url, header lines and raw body bytes.
 */
package com.solsavia.apk.explorer.default_;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CachedResource implements Serializable {
    private String name;
    private List<String> headers;
    private byte[] body;
    private String url;

    public String getName() {
        return name;
    }

    /**
     * Package-private; PrecacheItem.setName calls it so that the resource keeps the same name as
     * its task.
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored array itself, so changes a caller makes show up in this object.
     */
    public byte[] getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getHeaders() {
        return Collections.unmodifiableList(headers);
    }
}
