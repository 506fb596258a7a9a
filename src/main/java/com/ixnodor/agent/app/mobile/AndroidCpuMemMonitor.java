/*
 * Runs as a looping thread that samples the total CPU jiffies and this process's jiffies every
 * five seconds. It publishes the process's share of the elapsed CPU time as a percentage in a
 * shared counter.
 */
package com.ixnodor.agent.app.mobile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定时计算本进程CPU占用百分比(/proc/stat 与 /proc/self/stat)
 */
public class AndroidCpuMemMonitor extends Thread {

	public static final long INTERVAL_MILLI = 5000L;

	public static AtomicInteger cpuUsedPercent = new AtomicInteger(0);

	private long lastTotal = -1;
	/**
	 * Both start at -1, so the first successful sample only records a baseline.
	 */
	private long lastProcess = -1;

	@Override
	public void run() {
		while (true) {
			try {
				long total = readTotalJiffies();
				long process = readProcessJiffies();
				if (lastTotal >= 0 && total > lastTotal) {
					// The process's share of the interval: for example, the process gained 40
					// jiffies while the total gained 400, which gives 10.
					int percent = (int) ((process - lastProcess) * 100 / (total - lastTotal));
					// A negative result is clamped to 0.
					cpuUsedPercent.set(percent < 0 ? 0 : percent);
				}
				// Not reached when a read throws, so the next sample is compared with the last
				// good one.
				lastTotal = total;
				lastProcess = process;
			} catch (Exception e) {
				// /proc不可读时保持上次的值
			}
			try {
				Thread.sleep(INTERVAL_MILLI);
			} catch (InterruptedException e) {
				// An interrupt ends the thread.
				return;
			}
		}
	}

	private static String readLine(String file) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	private static long readTotalJiffies() throws Exception {
		// cpu  user nice system idle iowait irq softirq ...
		String[] parts = readLine("/proc/stat").trim().split("\\s+");
		long total = 0;
		// Starts at 1 to skip the label of the aggregate line.
		for (int i = 1; i < parts.length; i++) {
			total += Long.parseLong(parts[i]);
		}
		return total;
	}

	private static long readProcessJiffies() throws Exception {
		String line = readLine("/proc/self/stat");
		// 进程名可能带空格，从 ')' 之后开始取字段：utime、stime 为第14、15个字段
		String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
		// The first token after the name is field 3, so index 11 is field 14 and index 12 is field
		// 15.
		return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
	}
}
