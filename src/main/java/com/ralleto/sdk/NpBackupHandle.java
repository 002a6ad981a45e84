package com.ralleto.sdk;

/**
 * Handler given to a backup worker.
 */
public interface NpBackupHandle {
}
