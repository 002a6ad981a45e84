/*
 * Plain holder with a single public name field, null until assigned.
 */
package com.ralleto.sdk;

/**
 * A file written by a backup.
 */
public class NpBackupItem {
	public String name;
}
