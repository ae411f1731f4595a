/*
 * Declares a package-private contract of two boolean methods that take no arguments.
 */
package org.readium.sdk.android.launcher.reading.basepopup;

interface PopupController {

    public boolean onBeforeDismiss();

    public boolean callDismissAtOnce();
}
