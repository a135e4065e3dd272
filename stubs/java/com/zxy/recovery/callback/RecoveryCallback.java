// Stand-in for com.zxy.recovery.callback.RecoveryCallback, written from this app's calls: told about an
// uncaught exception (its stack trace, its root cause, where it was thrown, the throwable itself).
package com.zxy.recovery.callback;

public interface RecoveryCallback {
    void stackTrace(String stackTrace);

    void cause(String cause);

    void exception(String exceptionType, String throwClassName, String throwMethodName, int throwLineNumber);

    void throwable(Throwable throwable);
}
