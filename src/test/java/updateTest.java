/*
 * Tests an updater class named update by running it in a separate JVM. Each test builds a jar from
 * the SmartEditor stub and writes a settings file naming the app jar. It then points user.home and
 * update.url at temporary values, expects exit code 1, and waits for the stub's marker file. One
 * test checks that the served jar replaces the app. The other checks that a broken download leaves
 * the app's bytes unchanged.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class updateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newJarIsWrittenOverTheOldAndStarted() throws Exception {
        Path served = jar("served.jar");
        Path app = tmp.newFile("app.jar").toPath();
        Files.writeString(app, "old");
        launch(app, served.toUri().toString());
        assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(app));
    }

    @Test
    public void failedDownloadStartsTheCopyThere() throws Exception {
        Path app = jar("app.jar");
        byte[] old = Files.readAllBytes(app);
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (var dropped = server.accept()) {
                // Reads once to take in the request before replying.
                dropped.getInputStream().read(new byte[999]);
                // The chunked body sends one three-byte chunk but no closing zero-length chunk,
                // and the socket then closes, so the download ends early.
                dropped.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nnew".getBytes());
            } catch (Exception e) {}
        }).start();
        launch(app, "http://localhost:" + server.getLocalPort());
        assertArrayEquals(old, Files.readAllBytes(app));
    }

    private Path jar(String name) throws Exception {
        String classes = tmp.newFolder().getPath(), jar = new File(tmp.getRoot(), name).getPath();
        tool("javac", "-d", classes, "stubs/SmartEditor.java");
        tool("jar", "--create", "--file", jar, "--main-class", "SmartEditor", "-C", classes, ".");
        return Path.of(jar);
    }

    private static void tool(String name, String... args) {
        // Zero is the tool's success status.
        assertEquals(0, ToolProvider.findFirst(name).get().run(System.out, System.err, args));
    }

    private void launch(Path app, String url) throws Exception {
        // TemporaryFolder refuses to create an existing folder, so launch runs only once per test.
        File settings = tmp.newFolder("home", "SmartEditor"), home = settings.getParentFile();
        // Eight blank lines put the app path on the ninth line.
        Files.writeString(new File(settings, "Settings.txt").toPath(), "\n".repeat(8) + app + "\n");
        Process launcher = new ProcessBuilder("java", "-Duser.home=" + home, "-Dupdate.url=" + url,
                "-cp", new File("target/classes").getAbsolutePath(), "update").directory(home).inheritIO().start();
        assertEquals(1, launcher.waitFor());
        File started = new File(home, "SmartEditor.started");
        // Polls up to 200 times, 100 ms apart, about 20 seconds.
        for (int i = 0; i < 200 && !started.exists(); i++)
            Thread.sleep(100);
        assertTrue(started.exists());
    }
}
