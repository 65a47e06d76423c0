package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class MessagesTest {
    /** The shipped lang.xml: -l de overrides English, [N] is a line break, unknown keys are null. */
    @Test
    public void languageOverridesEnglish() throws Exception {
        // The copy goes into the working directory, where the test expects Messages to look for
        // lang.xml.
        Files.copy(Paths.get("../../run/lang.xml"), Paths.get("lang.xml"), StandardCopyOption.REPLACE_EXISTING);
        try {
            Messages.getInstance().setLanguage("de");
            assertEquals("Schließen", Messages.getString("CLOSE"));
            // [N] becomes "\n", so the second line of the split is the second sentence.
            assertEquals("Bitte starten Sie die Einheit neu.", Messages.getString("BOOTFILE_MESSAGE").split("\n")[1]);
            assertNull(Messages.getString("NO_SUCH_KEY"));
        } finally {
            // The language is shared singleton state, so it is restored even when an assertion
            // fails.
            Messages.getInstance().setLanguage("en");
        }
        assertEquals("Close", Messages.getString("CLOSE"));
    }
}
