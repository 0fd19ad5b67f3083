/*
 * Lets the player step through levels with left and right, wrapping at both ends, and on fire
 * loads the chosen level into static arrays and opens a new PipeMazeCanvas. loadLevel reads a
 * four-byte header (grid size and a start cell) followed by one byte per cell. Each byte is split
 * into a tile type and an attribute, the grid and the start cell are mirrored along the column
 * axis, and some attribute codes are swapped. The static fields are shared state that is filled
 * before the game screen is built.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BaseScreen {

    /**
     * The first index runs over rows and the second over columns; both arrays are replaced on
     * every successful load.
     */
    public static byte tileTypes[][], tileAttributes[][];
    /**
     * After loading, [0] holds the mirrored column of the start cell and [1] its row.
     */
    public static byte levelHeader[] = new byte[2];
    /**
     * Bounds both the wrap-around in keyPressed and the file numbers, 01 to 25.
     */
    public static int levelCount = 25;
    /**
     * Zero-based; it is shown to the player and used in file names as currentLevel + 1.
     */
    public static int currentLevel = 0;
    private MainMidlet midlet;

    public LevelSelectScreen(MainMidlet midlet) {
        this.midlet = midlet;
    }

    // отрисовка
    public final void paint(Graphics g) {
        Graphics g2D;
        if (!doubleBuffered)
            g2D = offscreenBuffer.getGraphics();
        else
            g2D = g;

        g2D.setColor(0);
        g2D.fillRect(0, 0, 176, 220);

        g2D.setColor(0xFF0000);
        // Shown 1-based while currentLevel stays 0-based, centred horizontally with its top at the
        // midpoint.
        g2D.drawString("<- " + (currentLevel + 1) + " ->", 176 / 2, 220 / 2, Graphics.TOP | Graphics.HCENTER);

        if (!doubleBuffered)
            g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // обработка нажатий
    public final void keyPressed(int key) {
        switch (getGameAction(key)) {
            case LEFT:
                // выбираем предыдущий уровень
                currentLevel--;
                // Pressing left on the first level (0) moves to the last level (24).
                if (currentLevel < 0)
                    currentLevel = levelCount - 1;
                repaint();
                break;

            case RIGHT:
                // выбираем следующий уровень
                currentLevel++;
                // Pressing right on level 24 wraps back to 0.
                if (currentLevel > levelCount - 1)
                    currentLevel = 0;
                repaint();
                break;

            case FIRE:
                // запускаем уровень на исполнение
                loadLevel();

                // The game screen is created only after loadLevel, so it is built and initialised
                // after the static arrays have been filled.
                midlet.gameScreen =
                        new PipeMazeCanvas(midlet);
                midlet.gameScreen.init();
                Display.getDisplay(midlet).setCurrent(
                        midlet.gameScreen);
                break;
        }
    }

    // загрузка уровня
    public final void loadLevel() {
        String levelFileName = "/Level/";
        // Pads to two digits: index 4 loads "/Level/05.dat", and index 11 loads "/Level/12.dat".
        if (currentLevel + 1 < 10)
            levelFileName += "0" + (currentLevel + 1) + ".dat";
        else
            levelFileName += (currentLevel + 1) + ".dat";

        InputStream i = null;
        // пытаемся открыть файл уровня в пакете развертывания
        i = levelFileName.getClass().getResourceAsStream(levelFileName);
        // A missing file prints a message and returns, leaving the static arrays from the previous
        // load unchanged.
        if (i == null) {
            System.out.println("File" + levelFileName + "not found!");
            return;
        }

        DataInputStream in = new DataInputStream(i);
        // читаем размеры уровня
        byte[] tmpLevelHeader = new byte[4];
        try {
            in.readFully(tmpLevelHeader, 0, 4);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Header bytes 0 and 1 give the grid size; bytes 2 and 3 give the start cell.
        byte rows = tmpLevelHeader[0];
        byte cols = tmpLevelHeader[1];
        levelHeader[0] = tmpLevelHeader[2];
        levelHeader[1] = tmpLevelHeader[3];

        // читаем текущий уровень
        byte tmpLevel[] = new byte[rows * cols];
        try {
            in.readFully(tmpLevel);
            i.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // переворачиваем стартовые позиции
        byte tmp = levelHeader[1];
        levelHeader[1] = levelHeader[0];
        // Swaps the start coordinates and mirrors the column to match the tile mirroring below:
        // with 10 columns, header bytes (3, 7) become levelHeader[1] = 3 and levelHeader[0] = 10 -
        // 1 - 7 = 2.
        levelHeader[0] = (byte) (cols - 1 - tmp);

        // преобразовываем текущий уровень
        tileTypes = new byte[rows][cols];
        tileAttributes = new byte[rows][cols];

        // Cell bytes are stored in column-major order. With 8 rows, byte 19 is row 19 % 8 = 3 and
        // column 19 / 8 = 2, stored at column cols - 1 - 2.
        for (int i1 = 0; i1 < tmpLevel.length; i1++) {
            int x = i1 % rows;
            int y = i1 / rows;
            int value = tmpLevel[i1];
            // Java bytes are signed, so -3 is read back as its unsigned value, 253.
            if (value < 0)
                value += 256;
            // The low three bits give the type and the rest give the attribute: 253 yields type 5
            // and attribute 31.
            tileTypes[x][cols - 1 - y] = (byte) (value % 8);
            tileAttributes[x][cols - 1 - y] = (byte) (value / 8);
        }

        // заменяем значения тайлов
        for (int j = 0; j < tileAttributes.length; j++)
            for (int k = 0; k < tileAttributes[j].length; k++)
                switch (tileAttributes[j][k]) {
                    // Codes 1 to 4 are rotated (1 to 4, 2 to 1, 3 to 2, 4 to 3), and codes 21 to
                    // 24 are rotated in the same way. Codes 5 and 6 swap, as do 25 and 26, and
                    // other codes are left as they are. Each cell passes through the switch once,
                    // so a new value is never remapped again.
                    case 1:
                        tileAttributes[j][k] = 4;
                        break;

                    case 2:
                        tileAttributes[j][k] = 1;
                        break;

                    case 3:
                        tileAttributes[j][k] = 2;
                        break;

                    case 4:
                        tileAttributes[j][k] = 3;
                        break;

                    case 5:
                        tileAttributes[j][k] = 6;
                        break;

                    case 6:
                        tileAttributes[j][k] = 5;
                        break;

                    case 21:
                        tileAttributes[j][k] = 24;
                        break;

                    case 22:
                        tileAttributes[j][k] = 21;
                        break;

                    case 23:
                        tileAttributes[j][k] = 22;
                        break;

                    case 24:
                        tileAttributes[j][k] = 23;
                        break;

                    case 25:
                        tileAttributes[j][k] = 26;
                        break;

                    case 26:
                        tileAttributes[j][k] = 25;
                        break;
                }
    }
}
