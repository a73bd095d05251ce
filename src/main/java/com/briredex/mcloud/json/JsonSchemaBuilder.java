package com.briredex.mcloud.json;

/**
 * Class with no members.
 */
public class JsonSchemaBuilder {
}
