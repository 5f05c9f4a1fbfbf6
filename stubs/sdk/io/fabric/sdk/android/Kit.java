// Stand-in for Fabric's Kit: a library Fabric.with starts (Crashlytics here).
package io.fabric.sdk.android;

public abstract class Kit {
}
