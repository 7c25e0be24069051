package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers for the device links: starts the stand-ins of stubs/ (door and key simulators,
 * socat pty pairs) and stops them when the test JVM ends; prepares doors in the fresh base.
 */
final class Stubs {
	private Stubs() {
	}

	private static final List<Process> started = new ArrayList<Process>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				for (int i = started.size() - 1; i >= 0; i--)
					started.get(i).destroy(); // the stand-ins before their socat, which removes its links
			}
		});
	}

	/** A running stand-in whose standard output lines can be awaited. */
	static final class Sim {
		final Process process;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		Sim(Process process) {
			this.process = process;
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread reader = new Thread() {
				@Override
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							lines.add(line);
					} catch (Exception ended) {
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		/** Waits (10 s at most) for the next output line starting with prefix. */
		String await(String prefix) throws InterruptedException {
			for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null;)
				if (line.startsWith(prefix))
					return line;
			throw new AssertionError("the stand-in never printed " + prefix);
		}
	}

	private static Process start(String... command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		started.add(p);
		return p;
	}

	private static Sim java(String program, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add(new File(new File(System.getProperty("basedir", "."), "stubs"), program).getAbsolutePath()); // surefire sets basedir
		for (String a : args)
			command.add(a);
		Sim sim = new Sim(start(command.toArray(new String[0])));
		sim.await("ready");
		return sim;
	}

	/** A door simulator on a TCP port of 127.0.0.1. */
	static Sim doorOnTcp(int port, String... doors) throws Exception {
		return java("DoorSimulator.java", withDoors(new String[] { "tcp", String.valueOf(port) }, doors));
	}

	/** A door simulator on the far end of a new pty pair whose program end is programEnd. */
	static Sim doorOnPty(String programEnd, String... doors) throws Exception {
		return java("DoorSimulator.java", withDoors(new String[] { "pty", ptyPair(programEnd) }, doors));
	}

	/** A code key simulator on the far end of a new pty pair whose program end is programEnd. */
	static Sim key(String programEnd, String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = ptyPair(programEnd);
		System.arraycopy(args, 0, all, 1, args.length);
		return java("KeySimulator.java", all);
	}

	private static String[] withDoors(String[] head, String[] doors) {
		List<String> all = new ArrayList<String>();
		for (String h : head)
			all.add(h);
		for (String d : doors) {
			all.add("--door");
			all.add(d);
		}
		return all.toArray(new String[0]);
	}

	/** Starts socat with a pty pair: programEnd for the program, the returned path for a stand-in. */
	static String ptyPair(String programEnd) throws Exception {
		String farEnd = programEnd + ".sim";
		new File(programEnd).delete();
		new File(farEnd).delete();
		start("socat", "pty,raw,echo=0,link=" + programEnd, "pty,raw,echo=0,link=" + farEnd);
		for (int i = 0; i < 100 && !(new File(programEnd).exists() && new File(farEnd).exists()); i++)
			Thread.sleep(50);
		if (!new File(farEnd).exists())
			throw new AssertionError("socat did not make the pty pair " + programEnd);
		return farEnd;
	}

	/** A folder for pty links of this test JVM. */
	static String ptyFolder() throws Exception {
		return Files.createTempDirectory("ttys").toFile().getPath();
	}

	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** A door managed by the administrator (user 1), saved in the base. */
	static GateBox door(String name, int serial, int jbusAddress, int interfaceNo) throws Exception {
		GateBox box = new GateBox();
		box.pack = new Pack(1);
		box.serialNumber = serial;
		box.key = "00112233445566778899AABBCCDDEEFF";
		box.iv = serial;
		box.boxName = name;
		box.msg = box.address = box.city = box.postalCode = "";
		box.s0Name = "S0";
		box.s1Name = "S1";
		box.s2Name = "S2";
		box.managerCode = "";
		box.connected = true;
		box.jbusAddress = jbusAddress;
		box.interfaceNo = interfaceNo;
		box.insert();
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("INSERT INTO GERE_BOITIER (NO_GEST, NO_BOITIER, TYPE_CODE) VALUES (1, ?, 1)");
		ps.setInt(1, box.boxNumber);
		ps.executeUpdate();
		return GateBox.getBox(box.boxNumber);
	}

	/** Polls cond every 50 ms for 20 s at most. */
	static void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
