/*
 * Checks JsonValidator against one complete reply, which must pass, and against five texts that
 * must fail: an HTML error page, an object cut off before its closing brace, a valid object
 * followed by extra words, names without quotes, and no text at all.
 */
package com.sollevik.dxmedication.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonValidatorTest {

    @Test
    public void onlyAWholeWellFormedJsonTextIsValid() {
        JsonValidator validator = new JsonValidator();
        assertTrue(validator.validate("{\"resultcode\":\"200\",\"resultvalue\":{\"categorya\":[]}}"));
        assertFalse(validator.validate("<html>502 Bad Gateway</html>"));
        assertFalse(validator.validate("{\"resultcode\":\"200\""));
        assertFalse(validator.validate("{\"resultcode\":\"200\"} trailing"));
        // This fails because the reader is not lenient and refuses unquoted names.
        assertFalse(validator.validate("{resultcode:200}"));
        assertFalse(validator.validate(""));
    }
}
