/*
 * Checks that TaskControllerImpl.run executes its task off the main thread, and that post from
 * inside that task runs its runnable on the main looper's thread. Threads are captured in atomic
 * references and checked after TestSupport.waitFor has run the main looper until the posted work
 * arrives.
 */
package com.cylanex.sdk.core.task;

import android.os.Looper;

import com.cylanex.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TaskControllerImplTest {

    @Test
    public void runUsesWorkerAndPostReturnsToMain() {
        // Atomic references make the values written on the worker and main threads visible to the
        // test thread.
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Thread> posted = new AtomicReference<>();
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        posted.set(Thread.currentThread());
                    }
                });
            }
        });
        // Under Robolectric, the posted runnable runs only when the main looper is idled, which
        // waitFor keeps doing until the runnable has run or 15 seconds pass.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posted.get() != null;
            }
        });
        // The task must not have run on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), posted.get());
    }
}
