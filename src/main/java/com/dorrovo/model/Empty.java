/*
 * Fieldless type with no state or behaviour beyond Object's own.
 */
package com.dorrovo.model;

public class Empty {
}
