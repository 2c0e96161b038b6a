package com.renvevia.kingscleanmaster.imagecache;

import com.renvevia.kingscleanmaster.util.SystemUtil;

/**
 * The image cache's name for SystemUtil: resizeDrawable is SystemUtil's.
 */
public class Utils extends SystemUtil {
}
