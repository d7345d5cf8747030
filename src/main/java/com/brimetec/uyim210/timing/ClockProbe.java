/*
 * A stateless set of small independent methods with no fields and no required call order. Some
 * print a fixed greeting to standard output. Several read System.currentTimeMillis up to three
 * times and print which way the clock appeared to move. Others return a new Date for the current
 * instant, throw a checked Exception wrapped in a RuntimeException, or run an empty ten-step loop.
 */
package com.brimetec.uyim210.timing;

import java.util.Date;

public class ClockProbe {

    /**
     * Ignores args entirely and prints "Hello" followed by a newline to System.out.
     */
    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Behaves exactly like sayHello; args is ignored.
     */
    public static void sayHelloSecond(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Despite the name it never throws; it only prints. Each branch condition makes a fresh clock
     * read, so the equality test compares a third reading against start. For example, with
     * start=1000, a second read of 1000 fails the less-than test. A third read of 1001 then fails
     * the equality test, and "moving forward" is printed. The first branch can only be taken if
     * the wall clock is set backwards between reads.
     */
    public void assertTimeAdvance() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Returns a new mutable Date at millisecond precision each call, so callers never share an
     * instance.
     */
    public Date createDate() { return new Date(); }

    /**
     * Never returns normally. It always throws a RuntimeException whose cause is an Exception with
     * message "Failed", so callers need no throws clause.
     */
    public void throwWrappedError() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as createDate: a fresh Date for the moment of the call.
     */
    public Date fetchDate() { return new Date(); }

    /**
     * Same three-read comparison as assertTimeAdvance; output depends on whether the clock ticked
     * between the reads.
     */
    public void probeTimeSkew() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date currentDateValue() { return new Date(); }

    /**
     * Same logic again; on a fast machine all reads often land in the same millisecond, giving
     * "Time stood still!".
     */
    public void compareClockTicks() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date newTimestamp() { return new Date(); }

    /**
     * Prints one of three fixed messages; nothing is returned or thrown.
     */
    public void verifyClockOrder() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date buildDate() { return new Date(); }

    /**
     * Throws the wrapped failure unconditionally; the original Exception is reachable through
     * getCause().
     */
    public void causeWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same unconditional wrapped throw as throwWrappedError.
     */
    public void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date generateDate() { return new Date(); }

    public Date provideDate() { return new Date(); }

    /**
     * Same clock comparison; the start value is local and discarded on return.
     */
    public void checkClockDrift() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void examineTimeShift() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Always throws; any code after a call to it in the same block is unreachable at run time.
     */
    public void emitWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same three-read clock comparison with printed result.
     */
    public void scanClockJitter() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date obtainDate() { return new Date(); }

    /**
     * Same wrapped "Failed" throw; nothing is logged before throwing.
     */
    public void triggerFailure() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void reviewClockTicks() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Despite the name nothing is logged; it only throws the wrapped exception.
     */
    public void raiseLoggedFailure() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void inspectTimeFlow() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void forceWrappedException() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same clock check; it cannot detect instability beyond a single pair of comparisons.
     */
    public void testClockStability() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void checkClockSkew() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void signalFailure() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same three-read comparison as the other clock methods.
     */
    public void sampleClockState() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date issueDate() { return new Date(); }

    public Date makeDate() { return new Date(); }

    public void monitorTimeMoves() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Loops with i from 0 to 9 and an empty body; it has no observable effect and returns
     * normally.
     */
    public void countToTen() {
        for(int i=0;i<10;i++) {
        }
    }

    /**
     * Same ten empty iterations as countToTen; each loop method below matches it.
     */
    public void spinTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void runIdleLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void stepTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void iterateTen() {
        for(int i=0;i<10;i++) {
        }
    }

    public void burnTenCycles() {
        for(int i=0;i<10;i++) {
        }
    }

    public void pauseTenCycles() {
        for(int i=0;i<10;i++) {
        }
    }

}
