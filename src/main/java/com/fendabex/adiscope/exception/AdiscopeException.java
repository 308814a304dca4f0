/*
 * Checked exception type that adds no fields, messages or behavior of its own.
 */
package com.fendabex.adiscope.exception;

public class AdiscopeException extends Exception {
}
