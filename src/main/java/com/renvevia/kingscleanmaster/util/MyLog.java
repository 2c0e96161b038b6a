package com.renvevia.kingscleanmaster.util;

import com.belvanex.sdks.optimize.KgLog;

/**
 * The app's name for the SDK's log: every MyLog call is KgLog's.
 */
public class MyLog extends KgLog {
}
