/*
 * Runs the sketch in this JVM against a socat pseudo-terminal whose far end the test reads and
 * writes. Each test gets a fresh pty and sketch, waits until a couple of frames have been drawn,
 * and tears both down afterwards. Input is given by setting key or mouse fields and calling the
 * handlers directly, and results are checked through public fields, the bytes at the pty, or the
 * saved image.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.core.PApplet;
import processing.serial.Serial;

/**
 * Runs the sketch under the display of xvfb-run, as root: socat makes a pseudo-terminal linked at
 * PORT, which sorts first in Serial.list(), and this test holds its other end as the board.
 */
public class NU32v2_plotTest {
  static final String PORT = "/dev/ttyACM9";
  Process board;
  NU32v2_plot sketch;

  @BeforeEach
  void start() throws Exception {
    board = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "-").start();
    // socat creates the link asynchronously, so the sketch must not start before the path exists
    // or the port list would lack it.
    waitFor(() -> new File(PORT).exists());
    sketch = new NU32v2_plot();
    PApplet.runSketch(new String[] {"NU32v2_plot"}, sketch);
    // A frame count above 1 means setup and at least one draw have run, so the buttons and fonts
    // exist.
    waitFor(() -> sketch.frameCount > 1);
  }

  @AfterEach
  void end() throws Exception {
    sketch.dispose();
    sketch.frame.dispose();
    board.destroy();
    board.waitFor();
    // deleteIfExists covers a link that socat left behind, so the next test's socat can create
    // PORT again.
    Files.deleteIfExists(Path.of(PORT));
  }

  /**
   * Polls up to 100 times at 100 ms, about 10 seconds, then checks once more so that a condition
   * still false fails the test.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  void type(char... keys) {
    for (char k : keys) {
      sketch.key = k;
      sketch.keyReleased();
    }
  }

  void assertConnected() {
    assertTrue(sketch.SerialOK);
    assertEquals("'" + PORT + "' selected", sketch.serialPortLabel);
    assertTrue(sketch.myPort.port.isOpened());
  }

  @Test
  void startMakesAButtonPerPortWithItsFonts() {
    assertNotNull(sketch.bigfont);
    assertNotNull(sketch.smallfont);
    assertNotNull(sketch.divfont);
    assertEquals(PORT, sketch.serialButtons[0].thetext);
    assertEquals(1030, sketch.width);
    assertFalse(sketch.SerialOK);
  }

  @Test
  void printScreenSavesTheWindow() throws Exception {
    File png = new File("printscreen.png");
    png.delete();
    // (900, 560) hits the print-screen control, which saves the 1030 by 602 window.
    sketch.mouseX = 900;
    sketch.mouseY = 560;
    sketch.mousePressed();
    BufferedImage image = ImageIO.read(png);
    assertEquals(1030, image.getWidth());
    assertEquals(602, image.getHeight());
    assertFalse(sketch.SerialOK);
    png.delete();
  }

  @Test
  void clickOnAPortButtonOpensIt() {
    sketch.mouseX = 60;
    sketch.mouseY = 85;
    sketch.mousePressed();
    assertConnected();
    Serial opened = sketch.myPort;
    // A second click at the same point keeps the same Serial object, so a connected sketch does
    // not reopen its port.
    sketch.mousePressed();
    assertSame(opened, sketch.myPort);
  }

  @Test
  void keyOneOpensTheFirstPort() {
    type('1');
    assertConnected();
  }

  @Test
  void linesSetTracePointsOrTheGotText() throws Exception {
    type('1');
    OutputStream toSketch = board.getOutputStream();
    // Lines arrive in order, so seeing the last one in gotLabel, without its trailing space, means
    // the point lines before it were handled.
    toSketch.write("a 5 300\na 1000 1\nc 7\nb 999 17\nnot a point \n".getBytes());
    toSketch.flush();
    waitFor(() -> sketch.gotLabel.equals("Got: not a point"));
    assertEquals(300, sketch.buffA[5]);
    assertEquals(17, sketch.buffB[999]);
    // Index 5 of trace C keeps 512 because none of the lines sent sets it.
    assertEquals(512, sketch.buffC[5]);
    toSketch.write("\n".getBytes());
    toSketch.flush();
    waitFor(() -> sketch.gotLabel.equals("Got: "));
  }

  @Test
  void keysAfterConnectingAreSent() throws Exception {
    type('1', 'h', 'i');
    InputStream fromSketch = board.getInputStream();
    // Each key typed after '1' reaches the board as one raw byte.
    assertEquals('h', fromSketch.read());
    assertEquals('i', fromSketch.read());
    assertEquals("Sent: hi", sketch.sentLabel);
  }

  @Test
  void stopClosesTheOpenPort() {
    type('1');
    sketch.stop();
    assertFalse(sketch.myPort.port.isOpened());
    // Opens and stops a fresh Serial on PORT after the sketch's stop, showing the device can be
    // opened again.
    new Serial(sketch, PORT, 115200).stop();
  }
}
