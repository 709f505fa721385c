/*
 * Callback for each package split from a stream, given its id byte and body; DataPackageSplit
 * ignores the boolean it returns.
 */
package com.valbedor.file.packages;

public interface DataPackageSplitListener {
    public boolean addPackage(byte id, byte buffers[]);
}
