// Stand-in for Crashlytics, the crash-reporting service's kit, which is not rebuilt here: it does nothing.
package com.crashlytics.android;

/**
 * Empty here; the real Crashlytics is a Fabric kit.
 */
public class Crashlytics {
}
