/*
 * Declares a single method that returns a version as a String.
 */
package com.fs.interfaces;

public interface VersionInterface {
	public String fetchVersion();
}
