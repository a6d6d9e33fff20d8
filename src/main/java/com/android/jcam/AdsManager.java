/*
 * Declares the AdsManager class with no fields, methods or constructors of its own.
 */
package com.android.jcam;

public class AdsManager {
}
