/*
 * Keeps a fixed pool of 100 particles in parallel arrays and animates short effects: kicked-up
 * pieces, bursts in eight directions, and hearts and stars that rise while their frames play.
 * spawn() claims the first free slot and sets its motion by kind. update() moves each live
 * particle and frees it when it leaves the play area, finishes its animation or runs out of
 * lifetime. render() draws live particles at baseX plus their x. activeCount tracks live slots so
 * both loops can stop once that many have been visited.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem
{
  // Definition des particule
  private static final int
    particleCount = 100; // nombre particule
  private static final int spawnLimit = 10;
  private static final int maxSpawn = 10;
  /**
   * Must equal the number of true entries in alive[]; render() and update() stop after visiting
   * this many live slots.
   */
  public int activeCount; // particule actif en total
  // Matrice des particule
  int[] posX = new int[particleCount],posY = new int[particleCount],
    velocityX = new int[particleCount],velocityY = new int[particleCount],
    kind = new int[particleCount],animTicks = new int[particleCount],
    lifetime = new int[particleCount]; // durée de vie de particule
  boolean[] alive = new boolean[particleCount]; // particule actif ou pas
  int baseX, baseY; // Origine x,y des particules
  int fieldWidth, fieldHeight;
  Random random;
  GameScreen playField;
  GameEngine textFont;
  Sprite heartSprite = // Sprite coeur
    new Sprite("/gfx/coeur_points.png", 5, 1, true);
  Sprite starSprite = // Sprite etoile
    new Sprite("/gfx/star_points.png", 4, 1, true);
  /**
   * Unit steps for eight directions, starting up-left and going clockwise on screen, used by kind
   * 1.
   */
  int[] dirX =
  {
    -1, 0, 1, 1, 1, 0, -1, -1
  };
  int[] dirY =
  {
    -1, -1, -1, 0, 1, 1, 1, 0
  };

  public ParticleSystem(
    int setBaseX, int setBaseY, int setFieldWidth, int setFieldHeight,
    GameEngine setTextFont, GameScreen setPlayField, Random setRandom)
  {
    baseX = setBaseX;
    baseY = setBaseY;
    fieldWidth = setFieldWidth;
    fieldHeight = setFieldHeight;
    textFont = setTextFont;
    playField = setPlayField;
    random = setRandom;
  }

  // --- private ---
  // supprimer les particules
  private void removeParticle(int index)
  {
    // The guard keeps a second removal of the same slot from lowering activeCount again.
    if (alive[index])
    {
      alive[index] = false;
      activeCount--;
    }
  }

  // --- public ---
  // fait apparaitre la particule(pattern)
  public void spawn(int x, int y, int motif)
  {
    int m = motif;

    // Kinds 5 to 999 fold onto heart or star by parity: even gives 3, odd gives 4. Example: 7 & 1
    // = 1, so 7 becomes 4.
    if ((m > 4) && (m < 1000))
    {
      m = (m & 1) + 3;
    }

    // When all 100 slots are live the spawn is dropped.
    for (int i = 0; i < particleCount; i++)
    {
      if (!alive[i])
      {
        lifetime[i] = 200;
        alive[i] = true;
        posX[i] = x;
        // y is measured up from baseY, so a larger y spawns the particle higher on screen.
        posY[i] = baseY - y;
        kind[i] = m;

        if (m >= 1000) // Kinds from 1000 up only fall and are not drawn
        {
          velocityY[i] = -5;
        }
        else
        {
          switch (m)
          {
          case 0: // Kicked up, then falls straight down
            velocityX[i] = 0;
            // Unary minus applies before %, so the start speed is in -11..0.
            velocityY[i] = -Math.abs(random.nextInt()) % 12;
            break;

          case 1: // Flies off in one of eight directions
            int dir = (Math.abs(random.nextInt()) % 8);
            velocityX[i] = dirX[dir] * 4;
            velocityY[i] = dirY[dir] * 4;
            break;

          case 2: // Kicked up with a sideways drift, then falls
            int dir2 = (Math.abs(random.nextInt()) % 3);
            // nextInt() % 5 can be negative, so the drift is in -4..4.
            velocityX[i] = (random.nextInt() % 5);
            // Upward start speed of 4, 8 or 12.
            velocityY[i] = -(1 + (Math.abs(random.nextInt()) % 3)) * 4;
            break;

          // Kinds 3 and 4 leave velocityY unset because updateParticle() lifts them by a fixed
          // step.
          case 3: // Rising heart
            velocityX[i] = 0;
            animTicks[i] = 0;
            break;

          case 4: // Rising star
            velocityX[i] = 0;
            animTicks[i] = 0;
            break;
          }
        }

        activeCount++;
        break;
      }
    }
  }

  // draw the active particles
  public void render(Graphics p)
  {
    int countdown = activeCount;
    for (int i = 0; i < particleCount; i++)
    {
      if (alive[i])
      {
        if (kind[i] < 1000) // Normal particules
        {
          switch (kind[i])
          {
          case 0:
            playField.pieceSet.drawFrameCentered(
              p, baseX + posX[i], posY[i], 0);
            break;

          case 1:
            playField.pieceSet.drawFrameCentered(
              p, baseX + posX[i], posY[i], 1);
            break;

          case 2:
            playField.pieceSet.drawFrameCentered(
              p, baseX + posX[i], posY[i], 2);
            break;

          case 3:
            // The frame advances once every 10 animation ticks.
            heartSprite.drawFrameCentered(
              p, baseX + posX[i], posY[i], (animTicks[i] / 10));
            break;

          case 4:
            starSprite.drawFrameCentered(
              p, baseX + posX[i], posY[i], (animTicks[i] / 10));
            break;
          }
        }

        // Stops once every live slot has been drawn.
        if (--countdown == 0)
        {
          break;
        }
      }
    }
  }

  public void clear()
  {
    for (int i = 0; i < particleCount; i++)
    {
      alive[i] = false;
    }

    activeCount = 0;
  }

  private void updateParticle(int index)
  {
    // Kinds from 1000 fall with a speed capped at 5 and leave 30 pixels below the screen.
    if (kind[index] >= 1000)
    {
      posY[index] += velocityY[index];

      if ((++velocityY[index]) > 5)
      {
        velocityY[index] = 5;
      }

      if (posY[index] > (playField.screenHeight + 30))
      {
        removeParticle(index);
      }
    }
    else
    {
      switch (kind[index])
      {
      case 0:
        // Integer division by 3 damps the motion: a start speed of -9 moves up 3 on the first
        // tick, and adding 1 each tick turns it into a fall.
        posY[index] += velocityY[index] / 3;
        velocityY[index]++;

        if (posY[index] > (playField.screenHeight + 30))
        {
          removeParticle(index);
        }
        break;

      case 1:
        posX[index] += velocityX[index];
        posY[index] += velocityY[index];

        if (
          (posX[index] < -30) ||
          (posX[index] > (playField.screenWidth + 30)) ||
          (posY[index] < -30) ||
          (posY[index] > (playField.screenHeight + 30)))
        {
          removeParticle(index);
        }
        break;

      case 2:
        posX[index] += velocityX[index];
        posY[index] += velocityY[index] / 4;
        velocityY[index]++;

        if (
          (posX[index] < -30) || (posX[index] > (playField.screenWidth + 30)) ||
          (posY[index] > (playField.screenHeight + 30)))
        {
          removeParticle(index);
        }
        break;

      case 3:
        // About one tick in three picks a new sideways step of -1, 0 or 1.
        if ((Math.abs(random.nextInt()) % 3) == 0)
        {
          velocityX[index] = random.nextInt() % 2;
        }

        posX[index] += velocityX[index];
        posY[index] -= 3;
        animTicks[index]++;

        // The animation gains 1 or 2 ticks per update, so each heart lasts a varying time.
        if ((Math.abs(random.nextInt()) % 3) == 0)
        {
          animTicks[index]++;
        }

        // Freed once the frame index would go past the sprite's last column.
        if ((animTicks[index] / 10) >= heartSprite.columns)
        {
          removeParticle(index);
        }
        break;

      case 4:
        if ((Math.abs(random.nextInt()) % 5) == 0)
        {
          velocityX[index] = random.nextInt() % 2;
        }

        posX[index] += velocityX[index];
        posY[index] -= 4;
        animTicks[index]++;

        if ((Math.abs(random.nextInt()) % 3) == 0)
        {
          animTicks[index]++;
        }

        if ((animTicks[index] / 10) >= starSprite.columns)
        {
          removeParticle(index);
        }
        break;
      }
    }
  }

  // update all active particles
  public void update()
  {
    // A slot whose lifetime reaches 0 on this tick is freed without moving. Slots after the early
    // break are not decremented on that tick.
    int countdown = activeCount;

    for (int i = 0; i < particleCount; i++)
    {
      if ((--lifetime[i]) == 0)
      {
        removeParticle(i);
      }
      else
      {
        if (alive[i])
        {
          updateParticle(i);

          if (--countdown == 0)
          {
            break;
          }
        }
      }
    }
  }
}
