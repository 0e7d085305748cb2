/*
 * Tells whether a string holds exactly one well-formed JSON value by streaming over it with Gson's
 * JsonReader, without building any objects.
 */
package com.sollevik.dxmedication.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

/**
 * 检查字符串是否为合法的 JSON
 */
public class JsonValidator {

    public boolean validate(String input) {
        try {
            JsonReader reader = new JsonReader(new StringReader(input));
            // Reads past one complete value, however deeply nested; a syntax error or an early end
            // throws.
            reader.skipValue();
            // Any text after the first value makes the check fail, either here or through a throw
            // from peek.
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
