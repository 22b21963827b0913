package com.evdalor.common.oshelper;

/**
 * A process seen in the operating system's process list.
 */
public class OSProcess {
	private final int pid;
	private final String name;

	public OSProcess(int pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return pid + " " + name;
	}
}
