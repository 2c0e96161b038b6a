/*
 * Carries one large file's name, path and size in bytes as public fields. The fixed
 * serialVersionUID keeps earlier cached lists readable as long as the fields stay compatible.
 */
package com.renvevia.kingscleanmaster.optimize;

import java.io.Serializable;

/**
 * A file over the large-file limit found on the card: one row of the junk screen's large-file
 * group. The free scan caches lists of them through SerializableUtil.
 */
public class LargeFileItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public long size;

    public LargeFileItem(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }
}
