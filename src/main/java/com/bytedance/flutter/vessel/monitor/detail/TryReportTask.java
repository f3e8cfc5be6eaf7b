/*
 * Runnable that calls EngineLaunchMonitor.tryReport with its stored attempt count plus one.
 */
package com.bytedance.flutter.vessel.monitor.detail;

class TryReportTask implements Runnable {

  final int tryTimes;

  public TryReportTask(int tryTimes) {
    this.tryTimes = tryTimes;
  }

  @Override
  public void run() {
    EngineLaunchMonitor.tryReport(tryTimes + 1);
  }
}
