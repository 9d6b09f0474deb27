// Stand-in for Amazon Device Messaging, which comes with Amazon's devices and is served nowhere.
// The app only looks this class up by name to tell whether the device has ADM.
package com.amazon.device.messaging;

/**
 * Has no members here, while the real ADM offers registration calls.
 */
public class ADM {
}
