package com.obbenex.sdk.activity;

/**
 * Base of the SDK's dialogs; the float menus lock on this class.
 */
public class DkmBaseDialog {
}
