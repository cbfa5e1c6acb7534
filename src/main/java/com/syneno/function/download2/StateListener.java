/*
 * Listener for download state changes and resets, plus StateCode, a singleton holding integer
 * codes: failed -1, idle 0, loading 1, ready 2, error 3 and cancelled 4.
 */
package com.syneno.function.download2;

public interface StateListener {
  void onStateChanged(DownloadCallback state);

  void onReset();

  final class StateCode {
    public static final StateCode INSTANCE = new StateCode();

    private static int failed = -1;
    /**
     * Idle gets its 0 from the int default.
     */
    private static int idle;
    private static int loading = 1;
    private static int ready = 2;
    private static int error = 3;
    private static int cancelled = 4;

    private StateCode() {
    }


    public final int getFailed() {
      return failed;
    }


    public final int getIdle() {
      return idle;
    }


    public final int getLoading() {
      return loading;
    }


    public final int getReady() {
      return ready;
    }


    public final int getError() {
      return error;
    }


  }
}
