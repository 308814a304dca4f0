package com.fendabex.adiscope.core;

/**
 * An adapter built for another version of the SDK than this one.
 */
public class AdapterVersionException extends Exception {
}
