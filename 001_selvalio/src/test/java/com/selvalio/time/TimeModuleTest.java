/*
 * Checks the two Time bindings through Guice. SystemTimeModule gives one shared instance that
 * follows the wall clock and really sleeps. VariableTimeModule's sleep moves its time forward by
 * the amount asked, returns at once, and rejects negative amounts.
 */
package com.selvalio.time;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.Test;

public class TimeModuleTest {

    @Test
    public void systemTimeFollowsClockAndBlocks() {
        Injector injector = Guice.createInjector(new SystemTimeModule());
        Time time = injector.getInstance(Time.class);
        assertSame(time, injector.getInstance(Time.class));
        long before = System.currentTimeMillis();
        // A margin of one second allows for delays between the two clock reads.
        assertTrue(Math.abs(time.get() - before) < 1000);
        assertTrue(time.sleep(20));
        assertTrue(System.currentTimeMillis() - before >= 20);
    }

    @Test
    public void variableTimeSleepMovesTimeWithoutBlocking() {
        Time time = Guice.createInjector(new VariableTimeModule()).getInstance(Time.class);
        long before = System.currentTimeMillis();
        assertTrue(time.sleep(3600000L));
        assertTrue(time.get() >= before + 3600000L);
        // An hour is slept, yet less than a second of real time passes.
        assertTrue(System.currentTimeMillis() - before < 1000);
    }

    @Test(expected = IllegalArgumentException.class)
    public void variableTimeRejectsNegativeSleep() {
        Guice.createInjector(new VariableTimeModule()).getInstance(Time.class).sleep(-1);
    }
}
