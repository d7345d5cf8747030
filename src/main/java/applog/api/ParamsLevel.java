package applog.api;

/**
 * How much of the SDK's state the common params carry: L0 the app and device ids, L1 also the
 * app's and device's details.
 */
public enum ParamsLevel {
    L0,
    L1
}
