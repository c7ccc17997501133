/*
 * A ScheduledThreadPoolExecutor with a caller-chosen core size and thread factory, adding nothing
 * else.
 */
package brameza.commerce.views.offlineqrcode;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ScheduledPool extends ScheduledThreadPoolExecutor {
    public ScheduledPool(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }
}
