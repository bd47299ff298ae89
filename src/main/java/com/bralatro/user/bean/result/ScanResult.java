/*
 * An empty result type that declares no fields or methods.
 */
package com.bralatro.user.bean.result;

public class ScanResult {
}
