/*
 * Holds one key string and one value string as public fields, like Emoji.
 */
package com.la.model;

public class Emot
{
    public String key;

    public String value;

}
