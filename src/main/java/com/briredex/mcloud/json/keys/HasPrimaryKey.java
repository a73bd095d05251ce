package com.briredex.mcloud.json.keys;

/**
 * Interface for Tables with one column primary key
 *
 */
public interface HasPrimaryKey {
    
    /**
     * @return Primary key or null if record has no key yet
     */
    Object getPrimaryKey();
    
    /**
     * @return Primary key as JavaScript String value or null
     */
    String getPrimaryKeyJs();
    
}
