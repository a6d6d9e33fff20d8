/*
 * Makes a random version 4 UUID as a 36-character string to serve as an id.
 */
package com.galdetor.core.util;

import java.util.UUID;

public class IdGenerator {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
