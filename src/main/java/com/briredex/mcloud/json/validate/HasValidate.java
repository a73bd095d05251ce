package com.briredex.mcloud.json.validate;

/**
 * Interface to check content integrity
 * 
 *
 */
public interface HasValidate {
	
    /**
     * Simple validation of objects.
     * @throws ValidationException - object has incorrect values in the fields
     */
    void validate() throws ValidationException;
    
}
