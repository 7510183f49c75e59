/*
 * Checks that Tokenizer returns the empty fields between and after separators, and throws once
 * every field has been given.
 */
package com.jalvinex.j2me.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.Test;

public class TokenizerTest {

    @Test
    public void givesEveryFieldEmptyOnesIncludedThenThrows() {
        // "OK||3| " has seven characters; after the " " field the position is 8, past the end, so
        // the fifth call throws.
        Tokenizer fields = new Tokenizer("OK||3| ", '|');
        assertEquals("OK", fields.nextToken());
        assertEquals("", fields.nextToken());
        assertEquals("3", fields.nextToken());
        assertEquals(" ", fields.nextToken());
        try {
            fields.nextToken();
            fail("a missing field was given");
        } catch (NoSuchElementException expected) {
        }
        // A trailing separator still yields one last, empty field.
        Tokenizer trailing = new Tokenizer("Ann|", '|');
        assertEquals("Ann", trailing.nextToken());
        assertEquals("", trailing.nextToken());
    }
}
