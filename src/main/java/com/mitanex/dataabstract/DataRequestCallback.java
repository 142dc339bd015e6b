/*
 * Empty marker interface that declares no methods.
 */
package com.mitanex.dataabstract;

public interface DataRequestCallback {
}
