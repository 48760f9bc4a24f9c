/*
 * Fieldless type that every SmrClient operation declares as its return value.
 */
package com.dorrovo.clientsdk.model;

public class Empty {
}
