/*
 * Checks three probe classes that share the same behaviours under different names: static
 * greetings, methods that return the current time, failures wrapped in a RuntimeException, clock
 * comparisons, and loops that have no effect. Each test runs the matching method of all three
 * classes in turn. It then inspects what they printed, which is captured by swapping System.out
 * for an in-memory stream before each test and restoring it afterwards.
 */
package com.brimetec.uyim210.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProbeTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;

    @Before
    public void captureOut() {
        original = System.out;
        // Autoflush pushes each println into the buffer at once, so printed() sees it without an
        // explicit flush.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(original);
    }

    private String printed() {
        // Trimming drops the final line separator, so the expected strings need none at the end.
        return out.toString().trim();
    }

    @Test
    public void greetingsPrintHello() {
        // The three calls pass an empty array, null and a non-empty array, so each greeting must
        // ignore its argument.
        ClockProbe.sayHello(new String[0]);
        GreetingProbe.sayGreetingSeven(null);
        FailureProbe.sayHelloEighth(new String[]{"ignored"});
        assertEquals("Hello" + System.lineSeparator() + "Hello" + System.lineSeparator() + "Hello", printed());
    }

    @Test
    public void dateMethodsReturnTheCurrentTime() {
        long before = System.currentTimeMillis();
        List<Date> dates = Arrays.asList(new ClockProbe().createDate(), new GreetingProbe().readDateTheta(),
                new FailureProbe().readStampMu());
        long after = System.currentTimeMillis();
        for (Date date : dates) {
            // Both bounds are inclusive because a date created in the same millisecond as a bound
            // has an equal timestamp.
            assertTrue(date.getTime() >= before && date.getTime() <= after);
        }
    }

    @Test
    public void wrappedFailuresThrowWithTheFailedCause() {
        List<Runnable> failures = Arrays.asList(new ClockProbe()::throwWrappedError,
                new GreetingProbe()::signalWrappedFault, new FailureProbe()::raiseWrappedOmen);
        for (Runnable failure : failures) {
            // assertThrows also accepts subclasses of RuntimeException; the check on the cause's
            // message is what ties each failure to its wrapped error.
            RuntimeException thrown = assertThrows(RuntimeException.class, failure::run);
            assertEquals("Failed", thrown.getCause().getMessage());
        }
    }

    @Test
    public void clockChecksPrintOneOfTheirLines() {
        List<String> lines = Arrays.asList("Time travelling, woo hoo!", "Time stood still!",
                "Ok, time still moving forward");
        new ClockProbe().assertTimeAdvance();
        new GreetingProbe().compareTimeStamps();
        new FailureProbe().checkStampSpan();
        String[] printedLines = printed().split(System.lineSeparator());
        // Exactly three lines means each check printed one line and no more.
        assertEquals(3, printedLines.length);
        for (String line : printedLines) {
            assertTrue(line, lines.contains(line));
        }
    }

    @Test
    public void loopsReturnWithNoEffect() {
        new ClockProbe().countToTen();
        new GreetingProbe().spinTenTimes();
        new FailureProbe().runEmptyLoop();
        // An empty result after trimming allows whitespace output but nothing else.
        assertEquals("", printed());
    }
}
