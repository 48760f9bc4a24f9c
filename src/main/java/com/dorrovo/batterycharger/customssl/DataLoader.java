/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrovo.batterycharger.customssl;

public class DataLoader {
}
