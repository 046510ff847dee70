/*
 * Reads CPU time counters from Linux /proc files and network traffic from TrafficStats, on a
 * lazily created singleton. updateAllCpu fills the shared mCPU with system-wide busy and idle
 * ticks. getProcessCPU takes mCPU.sys as its total, so updateAllCpu must run first for per-process
 * figures to be relative to the whole system. getAllUidRatingmapping works on its own, giving each
 * installed app's UID its share of total traffic.
 */
package com.pelvavo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CpuManager {
	

	public static CpuManager _instance;

	/**
	 * The context passed on the first call is kept for the singleton's lifetime; later arguments
	 * are ignored.
	 */
	public static CpuManager getInstance(Context ct) {
		if (_instance == null) {
			_instance = new CpuManager(ct);
		}
		return _instance;
	}

	private Context mContext;

	private CpuManager(Context context) {
		mContext = context;
		mCPU = new CPU();
	}

	public class CPU {
		public float sys = 0;
		public float idle = 0;
		public float all = 0;
		@Override
		public String toString() {
			return "CPU:\n" +
					"sys:"+sys+"\n" +
					
					"idle:"+idle ;
		}
		/**
		 * Busy fraction of all ticks, or 0 when nothing has been read yet.
		 */
		public float rate() {
			return all != 0 ? sys / all : 0; }
		public String getString()
		{
			return ""+(int)sys;
		}
	}

	public CPU mCPU ;

	/*******************
	 * CPU
	 * **************************************/

	public CPU updateAllCpu() {
		final String FileName = "/proc/stat";
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(FileName, "r");
			final String line = reader.readLine();
			// The first /proc/stat line has two spaces after "cpu", so toks[1] is empty and
			// toks[2] through toks[8] are user, nice, system, idle, iowait, irq and softirq.
			final String[] toks = line.split(" ");
			final long idle1 = Long.parseLong(toks[5]);
			// Busy time is every counter except idle, toks[5].
			final long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			mCPU.idle = idle1;
			mCPU.sys = cpu1;
			mCPU.all = (float) idle1 + cpu1;
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mCPU;
	}

	public CPU getProcessCPU(int pid) {
		FileReader fileReader = null;
		CPU theCPU = new CPU();

		try {
			fileReader = new FileReader("/proc/" + pid + "/stat");
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String infos = bufferedReader.readLine();
			infos = infos.trim();
			String[] cpuStr = infos.split("\\s+");

			long ucputime = Long.parseLong(cpuStr[13]); // utime
			long scputime = Long.parseLong(cpuStr[14]); // stime

			long cucputime = Long.parseLong(cpuStr[15]); // cutime
			long cscputime = Long.parseLong(cpuStr[16]); // cstime
			float cputime = ucputime + scputime + cucputime + cscputime;

			bufferedReader.close();
			fileReader.close();
			theCPU.sys = cputime;
			// The system's busy total serves as this process's "all", and idle is the rest.
			theCPU.all = mCPU.sys;
			theCPU.idle = theCPU.all - theCPU.sys;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fileReader != null) fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return theCPU;
	}
	
	
	

	public Map<Integer, Double> getAllUidRatingmapping() {
		final List<ApplicationInfo> ap = mContext
				.getPackageManager()
				.getInstalledApplications(0);

		long allnetworkinfo = 0;
		Hashtable<Integer, Double> res = new Hashtable<Integer, Double>();
		for (ApplicationInfo aInfo : ap) {
			// Apps that share a UID are counted once.
			if (!res.containsKey(aInfo.uid)) {
				double traffic = TrafficStats.getUidRxBytes(aInfo.uid)
						+ TrafficStats.getUidTxBytes(aInfo.uid);
				// Non-positive counts stay out of the total, so each division below has a positive
				// divisor.
				if (traffic > 0)
					allnetworkinfo = (long) (allnetworkinfo + traffic);
				res.put(aInfo.uid, traffic);
			}
		}
		// 计算比列
		Set<Integer> kSet = res.keySet();
		for (int uid : kSet) {
			double rate = res.get(uid);
			// Example: UIDs with 300 and 100 bytes get 0.75 and 0.25, and a UID with -1 gets 0.
			if (rate <= 0)
				res.put(uid, (double) 0);
			else
				res.put(uid, rate / allnetworkinfo);
		}
		return res;
	}	
}
