package com.mitanex.sdk;

/**
 * Factory registered with TypeManager for a type name.
 */
public interface TypeActivator {

	Object CreateInstance();
}
