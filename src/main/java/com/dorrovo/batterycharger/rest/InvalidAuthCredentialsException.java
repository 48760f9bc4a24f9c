/*
 * A checked exception with no fields, thrown by the requesters on an HTTP 401 reply.
 */
package com.dorrovo.batterycharger.rest;

public class InvalidAuthCredentialsException extends Exception {
}
