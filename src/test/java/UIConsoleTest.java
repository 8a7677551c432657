/*
 * Feeds three lines to UIConsole.main through a replaced System.in and captures System.out. Both
 * streams are restored in finally, whatever the shell does. The captured screen must hold a line
 * reading exactly 8 and the text Hello World!.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The console job: typed lines reach the Groovy shell UIConsole starts.
 */
public class UIConsoleTest {

    @Test
    public void shellReadsTotoAndRunsTheHelloCommand() {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream typed = new ByteArrayOutputStream();
        try {
            // The final :exit line ends the shell, so main returns and the captured output can be
            // checked.
            System.setIn(new ByteArrayInputStream("println toto\nhello\n:exit\n".getBytes()));
            System.setOut(new PrintStream(typed, true));
            UIConsole.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Carriage returns are stripped so that the multiline pattern ^8$ also matches Windows
        // line ends.
        String screen = typed.toString().replace("\r", "");
        assertTrue(screen, Pattern.compile("(?m)^8$").matcher(screen).find());
        assertTrue(screen, screen.contains("Hello World!"));
    }
}
