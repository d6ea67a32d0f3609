/*
 * Runs every registered game test on a Host server, captures the runner's output and checks that
 * the reported total is 428. It then reads the test names listed under the README's
 * game-tests-left-failing heading. Any [FAIL] output line whose name is not among them is
 * collected, and the test passes only when that collection is empty.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import standin.GameTestRunner;
import standin.Host;

/** The game-test server runs all of the mod's game tests; none fails unless the README lists it with its reason. */
class GameTestSuiteTest
{
    /**
     * Matches the form chaosmod:abc_1.def: lower-case letters, digits and underscores on both
     * sides of exactly one dot.
     */
    private static final Pattern NAME = Pattern.compile("chaosmod:[a-z0-9_]+\\.[a-z0-9_]+");

    @Test
    void everyGameTestPassesOrIsListedInTheReadme() throws Exception
    {
        Host host = Host.start(false);
        // The JUnit thread is marked as the server thread before runMatching drives the server
        // from it.
        host.server().setServerThread(Thread.currentThread());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The PrintStream flushes automatically into the in-memory buffer, so the whole log can be
        // read once the run ends.
        GameTestRunner.runMatching(host.server(), new PrintStream(log, true, StandardCharsets.UTF_8), null);
        String output = log.toString(StandardCharsets.UTF_8);
        // The reduce keeps only the last output line, which becomes the failure message.
        assertTrue(output.contains("GameTest total: 428 tests"), output.lines().reduce("", (a, b) -> b));

        String readme = Files.readString(Path.of("README.md"));
        int start = readme.indexOf("## Game tests left failing");
        // The section ends at the next level-two heading after the start; if there is none, it
        // runs to the end of the README.
        int end = readme.indexOf("\n## ", start);
        String listed = readme.substring(start, end < 0 ? readme.length() : end);
        Set<String> allowed = new TreeSet<>();
        Matcher names = NAME.matcher(listed);
        while (names.find())
        {
            allowed.add(names.group());
        }
        List<String> unlisted = new ArrayList<>();
        for (String line : output.split("\n"))
        {
            Matcher failed = NAME.matcher(line);
            // Only lines starting with [FAIL] count, and only the first name on such a line is
            // checked against the allowed set.
            if (line.startsWith("[FAIL]") && failed.find() && !allowed.contains(failed.group()))
            {
                unlisted.add(line);
            }
        }
        // Comparing with an empty list makes a failure print every unlisted failing line.
        assertEquals(List.of(), unlisted);
    }
}
