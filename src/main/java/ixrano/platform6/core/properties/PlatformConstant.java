package ixrano.platform6.core.properties;

// Platform-wide constants: operation-log types and operation results.
public class PlatformConstant {

    // Kind of form an operation-log entry belongs to.
    public enum LogType {
        system_manage
    }

    // Outcome of an operation, handed to the views as "flag".
    public enum OpResult {
        success, failure
    }

    private PlatformConstant() {
    }
}
