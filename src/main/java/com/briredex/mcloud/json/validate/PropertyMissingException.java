/*
 * Signals a validation failure caused by an absent required property, keeping that property's name
 * beside the message so a caller can report which field was missing.
 */
package com.briredex.mcloud.json.validate;

/**
 * Validation exception for case of missing required property
 * 
 *
 */
public class PropertyMissingException extends ValidationException {

    String name; // Name of the obligatory object field
    
    /**
     * Builds the message from the name, so a name of id gives "Required property is missing: id".
     */
    public PropertyMissingException(String name) {
        super("Required property is missing: " + name);
        this.name = name;
    }

    public PropertyMissingException(String m, String name) {
        super(m);
        this.name = name;
    }

    public PropertyMissingException(String m, Throwable c, String name) {
        super(m, c);
        this.name = name;
    }

    public PropertyMissingException(String m, Throwable c, boolean suppression, boolean stacktrace, String name) {
        super(m, c, suppression, stacktrace);
        this.name = name;
    }
    
    public PropertyMissingException(Throwable c, String name)  {
        super(c);
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
