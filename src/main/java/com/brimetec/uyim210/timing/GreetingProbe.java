/*
 * Contains more stateless, independent helpers of the same shapes as the other probe classes, with
 * no fields and no call order. Seven static greeters ignore their args and print "Hello". The
 * readDate methods return a new current Date each call. The clock methods take up to three
 * System.currentTimeMillis reads and print which way time seemed to move. Several methods always
 * throw a RuntimeException wrapping a checked Exception. The ten-step empty loops have no effect.
 */
package com.brimetec.uyim210.timing;

import java.util.Date;

public class GreetingProbe {

    /**
     * Ignores args and prints "Hello" with a newline; the other six greeters are identical.
     */
    public static void sayGreetingOne(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingTwo(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingThree(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingFour(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingFive(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingSix(String[] args) {
        System.out.println("Hello");
    }

    public static void sayGreetingSeven(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Returns a fresh mutable Date; each readDate method does the same, so callers never share
     * one.
     */
    public Date readDateAlpha() { return new Date(); }

    /**
     * Always throws a RuntimeException carrying an Exception with message "Failed" as its cause.
     */
    public void raiseWrappedIssue() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Start is one read, and each condition rereads the clock. With start=2000 and later reads of
     * 2000 and 2000, "Time stood still!" prints. A final read of 2001 instead prints the forward
     * message.
     */
    public void compareTimeStamps() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readDateBeta() { return new Date(); }

    /**
     * Same three-read comparison; the result reflects clock resolution as much as ordering.
     */
    public void checkTimeOrder() {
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
     * Same clock check with a printed verdict and no return value.
     */
    public void verifyTimeFlow() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readDateGamma() { return new Date(); }

    /**
     * Same logic; it measures no rate, only compares individual reads.
     */
    public void probeClockRate() {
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
     * Same unconditional wrapped throw as raiseWrappedIssue.
     */
    public void raiseWrappedBreak() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Never returns normally; the checked Exception is wrapped so no throws clause is needed.
     */
    public void throwWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date readDateDelta() { return new Date(); }

    public Date readDateEpsilon() { return new Date(); }

    /**
     * Same three-read clock comparison.
     */
    public void inspectClockTrend() {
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
     * Same wrapped "Failed" throw.
     */
    public void triggerWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same clock comparison; the backwards branch needs a wall-clock adjustment between reads.
     */
    public void sampleTimeFlow() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readDateZeta() { return new Date(); }

    /**
     * Same clock check as compareTimeStamps.
     */
    public void watchClockTrend() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readDateEta() { return new Date(); }

    /**
     * Always throws the wrapped exception; getCause() returns the "Failed" Exception.
     */
    public void forceWrappedBreak() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same unconditional wrapped throw.
     */
    public void emitWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same wrapped throw; nothing is signalled beyond the exception itself.
     */
    public void signalWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date readDateTheta() { return new Date(); }

    /**
     * Same three-read comparison; it computes no delta value.
     */
    public void checkClockDelta() {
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
     * Runs ten iterations, i from 0 to 9, with an empty body and no side effect. Every loop method
     * below also runs ten times.
     */
    public void spinTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void runQuietLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void iterateTen() {
        for(int i=0;i<10;i++) {
        }
    }

    public void countToTen() {
        for(int i=0;i<10;i++) {
        }
    }

    public void pauseTenCycles() {
        for(int i=0;i<10;i++) {
        }
    }

    public void burnTenCycles() {
        for(int i=0;i<10;i++) {
        }
    }

    public void stepTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void cycleTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void tickTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

    public void idleTenTimes() {
        for(int i=0;i<10;i++) {
        }
    }

}
