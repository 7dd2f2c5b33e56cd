/*
 * Holds one key string paired with one value string as public fields.
 */
package com.la.model;

public class Emoji
{
    public String key;

    public String value;
}
