/*
 * Stand-in for the outside ShareSDK (cn.sharesdk.framework): listener of a share action. The
 * project passes it along only; no callback is called on it.
 */
package cn.sharesdk.framework;

/**
 * Declares no callbacks, unlike ShareSDK's listener, which has onComplete, onError and onCancel.
 */
public interface PlatformActionListener {
}
