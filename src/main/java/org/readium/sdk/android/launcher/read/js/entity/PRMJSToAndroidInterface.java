/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package org.readium.sdk.android.launcher.read.js.entity;

public class PRMJSToAndroidInterface {
}
