package com.qiyukf.module.log.core.rolling;

import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.spi.DeferredProcessingAware;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A rolling file appender that writes (and rolls) on one background thread, so logging never
 * waits on the disk. Events keep their order; stop() writes what is still queued.
 */
public class AsyncRollingFileAppender<E> extends RollingFileAppender<E> {

    private ExecutorService writer;

    @Override
    public void start() {
        writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "log-writer");
            t.setDaemon(true);
            return t;
        });
        super.start();
    }

    @Override
    protected void subAppend(final E event) {
        // Thread name, message arguments and MDC are fixed on the caller's thread.
        if (event instanceof DeferredProcessingAware) {
            ((DeferredProcessingAware) event).prepareForDeferredProcessing();
        }
        writer.execute(() -> write(event));
    }

    private void write(E event) {
        super.subAppend(event);
    }

    @Override
    public void stop() {
        if (writer != null) {
            writer.shutdown();
            try {
                writer.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.stop();
    }
}
