/*
 * Declares an empty utility class with no fields or methods.
 */
package com.evdalor.app.util;

public class CleanAppCacheUtil {
}
