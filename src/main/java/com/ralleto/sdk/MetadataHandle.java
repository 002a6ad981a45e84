package com.ralleto.sdk;

/**
 * Handler given to MetadataSubscribe.
 */
public interface MetadataHandle {
}
