/*
 * Runs the crossbar sketch on its own thread and checks its grid game from JUnit: setup placement,
 * arrow-key turning and stepping, firing with space, bullet hits and exits, and monster pacing.
 * Each test first stops the draw loop, then resets state through emptyWorld and put, feeds input
 * through key, and advances time either by calling move or animate directly or by forcing one
 * drawn frame with frame. Tests read and write the sketch's fields directly, so any frame that
 * runs unexpectedly would change what they see.
 */
import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;

/**
 * Starts the real sketch as main does, stops its draw loop once setup has run, then drives the
 * sketch's own code from the test thread. Needs a display (xvfb-run where there is none).
 */
public class crossbarTest {
  crossbar sketch;

  @Before
  public void start() throws Exception {
    sketch = new crossbar();
    PApplet.runSketch(new String[] {"crossbar"}, sketch);
    // Polls until the first frame has been drawn, which means setup has finished and the world is
    // populated.
    while (sketch.frameCount < 1) {
      Thread.sleep(10);
    }
    sketch.noLoop();
    Thread.sleep(200);
  }

  // With the loop stopped, Processing hands a posted key straight to keyPressed()/keyReleased().
  void key(int action, int key, int code) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, (char)key, code));
  }

  void frame() throws Exception {
    int count = sketch.frameCount;
    sketch.redraw();
    // Waits until frameCount goes up, so the requested draw has really run on the sketch thread
    // before any assertion.
    while (sketch.frameCount == count) {
      Thread.sleep(5);
    }
  }

  void emptyWorld() {
    sketch.monsters.clear();
    sketch.bullets.clear();
    for (int x = 0; x < 30; x++) {
      for (int y = 0; y < 30; y++) {
        sketch.world[x][y] = sketch.empty;
      }
    }
  }

  void put(crossbar.Guy guy, int x, int y) {
    // The old cell is cleared before the new one is written, so the guy never stays in two cells,
    // even when moved to the cell it already holds.
    sketch.world[guy.x][guy.y] = sketch.empty;
    guy.x = x;
    guy.y = y;
    sketch.world[x][y] = guy;
  }

  @Test
  public void startPutsPlayerAndTwentyMonstersOnDistinctCellsWithArtLoaded() {
    HashSet cells = new HashSet();
    cells.add(sketch.p.x + "," + sketch.p.y);
    assertNotSame(sketch.empty, sketch.world[sketch.p.x][sketch.p.y]);
    assertEquals(20, sketch.monsters.size());
    for (Object o : sketch.monsters) {
      crossbar.Monster monster = (crossbar.Monster)o;
      assertSame(monster, sketch.world[monster.x][monster.y]);
      cells.add(monster.x + "," + monster.y);
    }
    // The player and 20 monsters give 21 coordinate strings; any shared cell would make the set
    // smaller.
    assertEquals(21, cells.size());
    assertEquals(8, sketch.guyart.size());
    for (Object art : sketch.guyart.values()) {
      assertEquals(16, ((PImage)art).width);
    }
  }

  @Test
  public void arrowKeysTurnAndStepThePlayerUnlessBlocked() {
    emptyWorld();
    crossbar.Player p = sketch.p;
    put(p, 0, 5);
    // At x = 0, pressing LEFT only turns the player, because the step would leave the grid.
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.LEFT);
    p.move();
    assertEquals("L", p.dir);
    assertEquals(0, p.x);
    key(KeyEvent.RELEASE, PApplet.CODED, PApplet.LEFT);
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.UP);
    p.move();
    assertEquals("U", p.dir);
    assertEquals(4, p.y);
    assertSame(p, sketch.world[0][4]);
    assertSame(sketch.empty, sketch.world[0][5]);
    // A monster at (0,3) sits right above the player at (0,4), so the next UP step is blocked.
    put(sketch.new Monster(), 0, 3);
    p.move();
    assertEquals(4, p.y);
    key(KeyEvent.RELEASE, PApplet.CODED, PApplet.UP);
    // With no key held, move leaves the player where it is.
    put(p, 10, 10);
    p.move();
    assertEquals(10, p.y);
  }

  @Test
  public void spaceFiresABulletThatRemovesAnUnmovedMonsterAndLeavesAtTheEdge() throws Exception {
    emptyWorld();
    crossbar.Player p = sketch.p;
    put(p, 5, 5);
    p.dir = "D";
    key(KeyEvent.PRESS, ' ', 32);
    p.move();
    key(KeyEvent.RELEASE, ' ', 32);
    assertEquals(1, sketch.bullets.size());
    crossbar.Bullet bullet = (crossbar.Bullet)sketch.bullets.iterator().next();
    assertEquals(5, bullet.x);
    assertEquals(6, bullet.y);

    crossbar.Monster monster = sketch.new Monster();
    sketch.monsters.add(monster);
    // A bullet made on a monster's own cell hits at once and takes the monster off both the list
    // and the grid.
    assertTrue(sketch.new Bullet(monster.x, monster.y, "R").hit());
    assertFalse(sketch.monsters.contains(monster));
    assertSame(sketch.empty, sketch.world[monster.x][monster.y]);

    sketch.bullets.clear();
    // The bullet starts on the right edge heading right; after two frames the list must be empty.
    sketch.bullets.add(sketch.new Bullet(29, 0, "R"));
    frame();
    frame();
    assertTrue(sketch.bullets.isEmpty());
  }

  @Test
  public void monstersStepOnceEveryMonstersSizeFramesUnlessBlocked() throws Exception {
    emptyWorld();
    crossbar.Monster a = sketch.new Monster();
    crossbar.Monster b = sketch.new Monster();
    put(a, 10, 10);
    put(b, 20, 20);
    sketch.monsters.add(a);
    sketch.monsters.add(b);
    // With wait set to 1, both monsters are due to move on the next frame, which makes the first
    // step predictable.
    a.wait = 1;
    b.wait = 1;
    frame();
    assertSame(sketch.empty, sketch.world[10][10]);
    assertSame(a, sketch.world[a.x][a.y]);
    assertEquals(1, Math.abs(a.x - 10) + Math.abs(a.y - 10));
    int x = a.x;
    int y = a.y;
    frame();
    assertEquals(x, a.x);
    assertEquals(y, a.y);
    frame();
    // With two monsters, a stays put on the second frame and has moved by the third.
    assertNotEquals(x + "," + y, a.x + "," + a.y);

    // Facing right from x = 29 would leave the grid, and facing left into b at (28,0) is blocked,
    // so x stays 29 both times.
    put(a, 29, 0);
    a.dir = "R";
    a.animate();
    assertEquals(29, a.x);
    put(b, 28, 0);
    a.dir = "L";
    a.animate();
    assertEquals(29, a.x);
    assertSame(b, sketch.world[28][0]);
  }
}
