/*
 * Holds the same kinds of stateless, independent methods as ClockProbe, with no fields and no call
 * order to respect. Static greeters ignore their args and print "Hello". The readStamp methods
 * each return a new current Date. Clock-check methods compare successive System.currentTimeMillis
 * reads and print a verdict. The omen methods always throw a RuntimeException wrapping a checked
 * Exception. The loop methods spin ten empty iterations.
 */
package com.brimetec.uyim210.timing;

import java.util.Date;

public class FailureProbe {

    /**
     * Ignores args and prints "Hello"; every sayHello variant in this class does the same.
     */
    public static void sayHelloAlpha(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloBeta(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloGamma(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloEpsilon(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloZeta(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloEta(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloTheta(String[] args) {
        System.out.println("Hello");
    }

    public static void sayHelloEighth(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Returns a new Date for the current instant; each readStamp method behaves identically.
     */
    public Date readStampAlpha() { return new Date(); }

    public Date readStampBeta() { return new Date(); }

    public Date readStampGamma() { return new Date(); }

    /**
     * Never completes normally. It throws a RuntimeException whose cause is an Exception with
     * message "Failed".
     */
    public void raiseWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date readStampDelta() { return new Date(); }

    /**
     * Reads the clock into start, then rereads it in each condition. A third read decides between
     * "stood still" and "moving forward", so start=500, then 500, then 501 prints the forward
     * message.
     */
    public void checkStampSpan() {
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
     * Same unconditional wrapped throw as raiseWrappedOmen.
     */
    public void emitWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date readStampEpsilon() { return new Date(); }

    public Date readStampZeta() { return new Date(); }

    /**
     * Always throws; callers that need to continue must catch RuntimeException and may inspect
     * getCause().
     */
    public void signalWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void throwWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same three-read comparison; "Time travelling" prints only if the wall clock is adjusted
     * backwards mid-call.
     */
    public void probeStampOrder() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readStampEta() { return new Date(); }

    public Date readStampTheta() { return new Date(); }

    /**
     * Same clock comparison with printed outcome and no return value.
     */
    public void compareStampTicks() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readStampIota() { return new Date(); }

    public Date readStampKappa() { return new Date(); }

    public Date readStampLambda() { return new Date(); }

    /**
     * Same wrapped "Failed" throw, with nothing logged first.
     */
    public void forceWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void triggerWrappedOmen() {
        try {
            throw new Exception("Failed");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same clock check as checkStampSpan.
     */
    public void inspectStampFlow() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis()<start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis()== start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date readStampMu() { return new Date(); }

    /**
     * Same clock check; start is local, so repeated calls share nothing.
     */
    public void sampleStampState() {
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
     * Counts i from 0 to 9 with an empty body and returns; no output or state change.
     */
    public void runEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    /**
     * Same ten-step empty loop; every loop method below matches it.
     */
    public void spinEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void cycleEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void countEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void stepEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void tickEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void iterateEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void passEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

    public void skipEmptyLoop() {
        for(int i=0;i<10;i++) {
        }
    }

}
