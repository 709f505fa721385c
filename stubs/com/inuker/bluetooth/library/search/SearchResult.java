/*
 * Stand-in for BluetoothKit's com.inuker.bluetooth.library.search.SearchResult: BluetoothKit
 * is not served by any registry. The project names this type only as a parameter type of
 * com.pj.collection.detection.interFace.IBleScanListener.
 */
package com.inuker.bluetooth.library.search;

public class SearchResult {
}
