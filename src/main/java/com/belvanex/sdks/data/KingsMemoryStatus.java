package com.belvanex.sdks.data;

import com.renvevia.kingscleanmaster.data.MemoryStatus;

/**
 * The SDK's name for the app's MemoryStatus: RAM and storage figures are read there.
 */
public class KingsMemoryStatus extends MemoryStatus {
}
