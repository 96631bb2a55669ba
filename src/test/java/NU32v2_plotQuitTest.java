/*
 * Launches the sketch's own main in a separate JVM that uses this test's classpath, then runs a
 * bash script that waits for its visible window, clicks inside it and presses e. The test passes
 * only if the script ends within 30 seconds and the child then exits by itself with status 0
 * within 20 more.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Starts the sketch through its own main in a child JVM on the display of xvfb-run. */
public class NU32v2_plotQuitTest {
  @Test
  void keyEQuitsBeforeAPortIsOpen() throws Exception {
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "NU32v2_plot")
        .inheritIO().start();
    Process typing = new ProcessBuilder("bash", "-c", "w=$(xdotool search --sync --onlyvisible --name NU32v2_plot | head -1);"
        + " sleep 2; xdotool mousemove --window $w 500 400 click 1 sleep 1 key e").inheritIO().start();
    assertTrue(typing.waitFor(30, TimeUnit.SECONDS));
    boolean ended = child.waitFor(20, TimeUnit.SECONDS);
    // The child is killed before the asserts so that a hung sketch never outlives a failing test,
    // and exitValue is reached only once ended is true.
    child.destroyForcibly();
    assertTrue(ended);
    assertEquals(0, child.exitValue());
  }
}
