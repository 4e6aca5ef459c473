/*
 * Stand-in (stubs/) for the viewer connector SDK's exception.
 */
package com.cimmetry.vuelink.defs;

public class VuelinkException extends Exception {
}
