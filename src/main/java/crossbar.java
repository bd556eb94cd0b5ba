/*
 * A Processing sketch runs a grid game on a 30 by 30 board: the player walks with the arrow keys
 * and fires bullets with space at wandering coloured monsters. The world array records what sits
 * in each cell, and all movement reads it through whatsInWorld, which treats off-grid cells as
 * wall. setup must fill the grid with the empty marker before creating any guy, because each guy's
 * constructor searches for an empty cell. Each draw call then updates and draws bullets, steps the
 * player every tenth frame, and counts down each monster's wait before moving it.
 */
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;

public class crossbar extends PApplet {

PImage bgImage;
/**
 * Indexed as world[x][y]. Each cell is 16 pixels, so 30 cells fill the 480-pixel window.
 */
Object[ ] [ ] world = new Object[30][30];
/**
 * Wall and Empty serve only as single marker instances. Their default equals is identity, so the
 * == and equals checks behave the same.
 */
class Wall {}
Wall wall = new Wall();
class Empty {}
Empty empty = new Empty();
Player p;
HashSet monsters = new HashSet();
HashSet bullets = new HashSet();


public void setup() {
  size(480,480);

  for (int x = 0; x < 30; x++) {
    for (int y = 0; y < 30; y++) {
      world[x][y] = empty;
    }
  }
  p = new Player();
  loadguys();

  for (int i = 0; i < 20; i++) {
   monsters.add(new Monster());
  }
}

public void draw() {
  frameRate(60);
  background(0);
  noStroke();
  Iterator iterator = bullets.iterator();
  while (iterator.hasNext()) {
    Bullet bullet = (Bullet)iterator.next ();
    if (bullet.hit()) {
      iterator.remove();
    }
    bullet.move();
    bullet.draw();
  }
  // At 60 frames per second the player steps six times a second.
  if (frameCount%10 == 0) {
    p.move();
  }
  p.draw();
  for (Object monst : monsters) {
    Monster monster = (Monster)monst;
    // each monster moves once every monsters.size() frames
    monster.wait--;
    if (monster.wait <= 0) {
      monster.wait = monsters.size();
      monster.move();
    }
    monster.draw();
  }
}

HashMap guyart = new HashMap();

public void loadguys() {
  loadguy("L");
  loadguy("R");
  loadguy("U");
  loadguy("D");
}

class Bullet {
  int x;
  int y;
  String dir;

  Bullet(int x, int y, String dir) {
    this.x = x;
    this.y = y;
    this.dir = dir;
  }
  public void draw() {
    stroke(255);
    strokeWeight(1);
    if (dir.equals("U") || dir.equals("D")) {
      line(16*x + 4, 16*y, 16*x + 4, 16*(y+1));
      line(16*x + 5, 16*y, 16*x + 5, 16*(y+1));
    } else {
      line(16*x, 16*y + 4, 16*(x+1), 16*y + 4);
      line(16*x, 16*y + 5, 16*(x+1), 16*y + 5);
    }
  }
  public void move() {
    moveTo(newXFromDir(x, y, dir), newYFromDir(x, y, dir));
  }

  public void moveTo(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  /**
   * A bullet is tested in the cell it currently occupies. Off-grid positions read as wall, so
   * bullets leaving the board are dropped. Clearing the monster's cell lets guys walk into it
   * again.
   */
  public boolean hit() {
    Object o = whatsInWorld(x, y);
    if (o == wall) {
      return true;
    } else if (o instanceof Monster) {
      monsters.remove(o);
      world[x][y] = empty;
      return true;
    }
    return false;
  }
}

class Guy {
  int x;
  int y;
  String dir = "R";
  String frame;
  String type;
  int c;

  public void randomizeDir() {
    // random(4) lies in [0,4), so truncation gives 0 to 3.
    switch(PApplet.parseInt(random(4))) {
    case 0:
      dir = "R";
      break;
    case 1:
      dir = "U";
      break;
    case 2:
      dir = "D";
      break;
    case 3:
      dir = "L";
      break;
    }
  }

  Guy() {
    if (random(1) < 0.5f) {
      frame = "1";
    } else {
      frame = "2";
    }
    randomizeDir();
    x = PApplet.parseInt(random(0, 30));
    y = PApplet.parseInt(random(0, 30));
    // The loop keeps picking random cells until one holds the empty marker.
    while (!empty.equals(world[x][y])) {
      print("got "+world[x][y]);
      x = PApplet.parseInt(random(0, 30));
      y = PApplet.parseInt(random(0, 30));
    }
  }

  public void draw() {
    fill(c);
    noStroke();
    drawguy(x, y, dir, frame);
  }

  public void advanceFrame() {
    if ("1".equals(frame)) {
      frame = "2";
      return;
    }
    if ("2".equals(frame)) {
      frame = "1";
      return;
    }
  }

  public void animate() {
    int newXFromDir = newXFromDir(x, y, dir);
    int newYFromDir = newYFromDir(x, y, dir);
    // Guys move only into empty cells, so walls, the board edge, monsters and the player all block
    // them. The old cell is cleared before the new one is claimed.
    if (empty.equals(whatsInWorld(newXFromDir, newYFromDir))) {
      world[x][y] = empty;
      x = newXFromDir;
      y = newYFromDir;
      world[x][y] = this;
    }
  }
}

/**
 * For example, x=5 with "L" gives 4. "U" and "D" leave x unchanged.
 */
public int newXFromDir(int x, int y, String dir) {
  if ("L".equals(dir)) {
      return x - 1;
  }
  if ("R".equals(dir)) {
      return x + 1;
  }
  return x;
}

public int newYFromDir(int x, int y, String dir) {
  if ("U".equals(dir)) {
      return y - 1;
  }
  if ("D".equals(dir)) {
      return y + 1;
  }
  return y;
}

public Object whatsInWorld(int x, int y) {
  if (x >= 0 && x < 30 && y >= 0 && y < 30) {
    return world[x][y];
  } else {
    return wall;
  }
}

class Monster extends Guy {
  String type;
  int wait;

  Monster() {
    // The first monster starts at 0 and the twentieth at 19, which staggers their first moves
    // across frames.
    wait = monsters.size();
    int i = PApplet.parseInt(random(3));
    if (i == 0) {
      type = "R";
      c = color(255, 0, 0);
    }
    if (i == 1) {
      type = "G";
      c = color(0, 255, 0);
    }
    if (i == 2) {
      type = "B";
      c = color(0, 0, 255);
    }
    world[x][y] = this;
  }
  
  public void move() {
    if (random(10) < 3) {
      randomizeDir();
    }
    advanceFrame();
    animate();
  }
}

class Player extends Guy {
  Player() {
    type = "P";
    c = color(150);
    // The string "P" holds this cell until the player's first step, when animate stores the player
    // object itself.
    world[x][y] = "P";
  }

  public void move() {
    boolean moved = false;
    // 32 is the space key. Holding space fires once per player step, and if several arrows are
    // held the last one checked wins.
    if (isKeyDown(32)) {
      // The bullet starts in the cell ahead even if something occupies it. The next hit check in
      // draw deals with it.
      bullets.add(new Bullet(newXFromDir(x, y, dir), newYFromDir(x, y, dir), dir));
    }
    if (isKeyDown(LEFT)) {
      dir = "L";
      moved = true;
    }
    if (isKeyDown(UP)) {
      dir = "U";
      moved = true;
    }
    if (isKeyDown(RIGHT)) {
      dir = "R";
      moved = true;
    }
    if (isKeyDown(DOWN)) {
      dir = "D";
      moved = true;
    }
    if (moved) {
      advanceFrame();
      animate();
    }
  }
}

public void loadguy(String dir) {
  loadguy_helper(dir, "1");
  loadguy_helper(dir, "2");
}


public void loadguy_helper(String dir, String frame) {
  // Images are keyed by direction plus frame, for example "L1" from red_L_1.png, giving eight
  // images in all.
  guyart.put(""+dir+frame, loadImage("red_"+dir+"_"+frame+".png"));
}

public void drawguy(int x, int y, String dir, String frame) {
  rect(16*x, 16*y, 16, 16);
  // The rect uses the guy's fill colour, so the sprite is drawn over a coloured tile.
  image((PImage)guyart.get(""+dir+frame), 16*x, 16*y);
}

HashSet keysDown = new HashSet();

public void keyPressed() {
  // Key codes are stored as boxed Integers, and isKeyDown's int argument autoboxes to match them.
  keysDown.add(keyEvent.getKeyCode());
}

public void keyReleased() {
  keysDown.remove(keyEvent.getKeyCode());
}

public boolean isKeyDown(int code) {
  if (keysDown.contains(code)) {
    return true;
  } else {
    return false;
  }
}
static public void main(String args[]) {   PApplet.main(new String[] { "--bgcolor=#F0F0F0", "crossbar" });}}
