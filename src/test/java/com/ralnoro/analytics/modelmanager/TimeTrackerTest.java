/*
 * Wraps lambdas in Spring AOP proxies advised by a TimeTracker and checks that the advice is
 * transparent. The target runs and its return value comes back unchanged, and an exception thrown
 * by the target reaches the caller with its own type.
 */
package com.ralnoro.analytics.modelmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

class TimeTrackerTest {

    @Test
    @SuppressWarnings("unchecked")
    void timedCallKeepsItsResultAndItsFailure() {
        List<String> calls = new ArrayList<>();
        ProxyFactory factory = new ProxyFactory((Supplier<String>) () -> {
            calls.add("called");
            return "result";
        });
        factory.addAdvice(new TimeTracker());
        assertEquals("result", ((Supplier<String>) factory.getProxy()).get());
        // A single entry proves the advice went on to the target exactly once, neither skipping
        // nor repeating it.
        assertEquals(1, calls.size());

        ProxyFactory failing = new ProxyFactory((Supplier<String>) () -> {
            throw new IllegalStateException("boom");
        });
        failing.addAdvice(new TimeTracker());
        assertThrows(IllegalStateException.class, () -> ((Supplier<String>) failing.getProxy()).get());
    }
}
