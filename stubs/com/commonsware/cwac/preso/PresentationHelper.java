/*
 * Stand-in for the presentation library's PresentationHelper (not on Maven Central, and an Android
 * library archive that no Maven class path can take). SecondScreen only declares a field of this
 * type, so the class is empty.
 */
package com.commonsware.cwac.preso;

public class PresentationHelper {
}
