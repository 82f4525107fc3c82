/*
 * STAND-IN for the app's own backend, which can't be had here. It is not the product's server: it
 * answers, from state it keeps in memory, every action the app posts to
 * http://<host>:9527/AppInterface.ashx (the JSON envelope of JsonJoint.httpReqDataJoint), takes the
 * voice and picture uploads, serves the stored files and placeholder pictures at the paths it hands
 * out, creates the XMPP accounts and group rooms, and sends the XMPP pushes the app waits for from
 * push-server.example@service.example. Reference data and seed accounts: stubs/backend/data.json.
 * The XMPP server is Debian's prosody with stubs/prosody/prosody.cfg.lua.
 *
 * Foreground, from the project root (starts prosody too when nothing listens on 5222):
 *   java -cp <test classes and dependencies> -Djdk.net.hosts.file=stubs/hosts backend.StandIn
 * Tests: StandIn.ensureRunning().
 * Pushes that no app action causes (server message, agent approval, new version, removal from a
 * group, a dispatcher's trip) and the SMS codes are reached through POST /StandIn/<Action> (Backend).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

public class StandIn {

	static final int HTTP_PORT = 9527;
	static final int XMPP_PORT = 5222;
	/** prosody's data, pid file and log (see stubs/prosody/prosody.cfg.lua) */
	static final File PROSODY_DIR = new File("/tmp/sixteenhours-prosody");
	/** uploads and the backend's log when started by ensureRunning */
	static final File BACKEND_DIR = new File("/tmp/sixteenhours-backend");

	private static boolean ensured;

	/**
	 * For tests: starts prosody when nothing listens on 127.0.0.1:5222 and the backend in its own
	 * JVM when nothing listens on 127.0.0.1:9527, waits until both answer, and stops what it
	 * started when this JVM exits.
	 */
	public static synchronized void ensureRunning() {
		if (ensured) {
			return;
		}
		File home = home();
		final List<Process> started = new ArrayList<Process>();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			List<Process> reversed = new ArrayList<Process>(started);
			Collections.reverse(reversed);
			for (Process p : reversed) {
				stop(p);
			}
		}));
		try {
			if (!listening(XMPP_PORT)) {
				started.add(startProsody(home));
				waitFor(XMPP_PORT, 30000);
			}
			if (!listening(HTTP_PORT)) {
				BACKEND_DIR.mkdirs();
				String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
				ProcessBuilder pb = new ProcessBuilder(java, "-cp", childClassPath(),
						"-Djdk.net.hosts.file=" + new File(home, "stubs/hosts").getAbsolutePath(),
						"-Dstandin.home=" + home.getAbsolutePath(), "-Djava.awt.headless=true",
						StandIn.class.getName());
				pb.directory(home);
				pb.redirectErrorStream(true);
				pb.redirectOutput(new File(BACKEND_DIR, "backend.log"));
				started.add(pb.start());
				waitFor(HTTP_PORT, 90000);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in backend did not start (see " + BACKEND_DIR + "/backend.log, "
					+ PROSODY_DIR + "/prosody.log)", e);
		}
		ensured = true;
	}

	/** Runs the backend in the foreground, with prosody when nothing listens on 5222. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File home = home();
		if (!listening(XMPP_PORT)) {
			final Process prosody = startProsody(home);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(prosody)));
			waitFor(XMPP_PORT, 30000);
		}
		try {
			waitFor(Xmpp.ADMIN_PORT, 30000);
			Backend.start(home, new File(BACKEND_DIR, "files"), HTTP_PORT);
		} catch (Exception e) {
			// the XMPP connections would keep this JVM alive
			e.printStackTrace();
			System.exit(1);
		}
		Backend.log("stand-in backend ready on port " + HTTP_PORT);
	}

	/** The project root: -Dstandin.home, else the working directory or the nearest parent holding stubs/backend. */
	static File home() {
		String prop = System.getProperty("standin.home");
		if (prop != null) {
			return new File(prop).getAbsoluteFile();
		}
		File dir = new File("").getAbsoluteFile();
		for (File d = dir; d != null; d = d.getParentFile()) {
			if (new File(d, "stubs/backend/data.json").isFile()) {
				return d;
			}
		}
		return dir;
	}

	static Process startProsody(File home) throws IOException {
		Path data = new File(PROSODY_DIR, "data").toPath();
		if (Files.exists(data)) {
			try (Stream<Path> walk = Files.walk(data)) {
				for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
		Files.createDirectories(data);
		String prosody = new File("/usr/bin/prosody").canExecute() ? "/usr/bin/prosody" : "prosody";
		ProcessBuilder pb = new ProcessBuilder(prosody, "--config",
				new File(home, "stubs/prosody/prosody.cfg.lua").getAbsolutePath(), "-F");
		pb.directory(home);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(PROSODY_DIR, "console.log"));
		return pb.start();
	}

	static void stop(Process p) {
		p.destroy();
		try {
			if (!p.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
				p.destroyForcibly();
			}
		} catch (InterruptedException e) {
			p.destroyForcibly();
		}
	}

	static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void waitFor(int port, long millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		while (!listening(port)) {
			if (System.currentTimeMillis() > end) {
				throw new IOException("nothing listens on 127.0.0.1:" + port + " after " + millis + " ms");
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * This JVM's class path for the child, with a manifest-only jar (surefire's booter) opened up
	 * and Robolectric's android-all left out: its org.xmlpull classes would stand in front of the
	 * XML parser smack needs.
	 */
	static String childClassPath() {
		Set<String> out = new LinkedHashSet<String>();
		Set<String> seen = new HashSet<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.isEmpty()) {
				addEntry(new File(entry).getAbsoluteFile(), out, seen);
			}
		}
		return String.join(File.pathSeparator, out);
	}

	private static void addEntry(File f, Set<String> out, Set<String> seen) {
		if (f.getName().startsWith("android-all") || !seen.add(f.getPath())) {
			return;
		}
		String cp = null;
		if (f.isFile() && f.getName().startsWith("surefirebooter")) {
			try (JarFile jar = new JarFile(f)) {
				Manifest manifest = jar.getManifest();
				cp = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
			} catch (IOException e) {
				// not a readable jar: kept as it is
			}
		}
		if (cp == null || cp.isBlank()) {
			out.add(f.getPath());
			return;
		}
		// the booter only names the others: they replace it, or its manifest would bring android-all back
		for (String u : cp.trim().split("\\s+")) {
			try {
				addEntry(new File(f.toURI().resolve(u)), out, seen);
			} catch (IllegalArgumentException e) {
				// not a file: left out
			}
		}
	}
}
