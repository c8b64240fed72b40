/*
 * Shows a small progress window, reads the application jar path from the ninth line of the
 * settings file in the user's home folder, replaces that jar with a downloaded copy, then starts
 * it and exits. The download address comes from the update.url system property, with a built-in
 * fallback. If the settings file is missing or has fewer than nine lines, main ends with an
 * exception before any download.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class update {
    public static String path = System.getProperty("user.home") + File.separator
            + "SmartEditor" + File.separator + "Settings.txt";

    public static void main(String[] args) throws FileNotFoundException {
        JFrame frame = new JFrame("SmartEditor Launcher");
        JProgressBar pg = new JProgressBar(0, 100);
        JLabel lab = new JLabel("Progress");
        JPanel pane = new JPanel();
        pane.add(lab);
        pane.add(pg);
        frame.add(pane);
        frame.setSize(130, 40);
        frame.setVisible(true);

        // The application path is stored on the ninth line of the settings file.
        Scanner settings = new Scanner(new File(path));
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        settings.nextLine();
        String pathToApp = settings.nextLine();
        settings.close();

        InputStream inputStream = null;

        try {

            pg.setValue(20);
            inputStream = new URL(
                    System.getProperty("update.url", "https://github.com/example-user/SmartEditor.java/blob/master/SmartEditor.jar?raw=true"))
                    .openStream();
            pg.setValue(50);
            // readAllBytes finishes before the write starts, so a read failure leaves the old jar
            // untouched.
            Files.write(Paths.get(pathToApp), inputStream.readAllBytes());
            pg.setValue(80);

        } catch (IOException e) {
            // A failed download is ignored; the existing copy is launched.
        }
        try {
            // Passing an argument array rather than one string keeps a path with spaces as a
            // single argument.
            Runtime.getRuntime().exec(new String[] { "java", "-jar", pathToApp });
        } catch (IOException ex) {
            System.exit(-1);
        }
        // The launcher exits with 1 without waiting for the started jar; a failed launch exits
        // with -1 instead.
        System.exit(1);

    }
}
