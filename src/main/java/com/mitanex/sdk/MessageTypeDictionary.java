package com.mitanex.sdk;

import java.util.HashMap;

/**
 * Names of the types a message may carry, mapped to their classes.
 */
public class MessageTypeDictionary extends HashMap<String, Class> {
}
