import java.util.Vector;

/**
 * The task list. taskRows has one row per task, column 0 its status (4 = finished); GameMenu
 * saves it with the game and the task screen shows the first unfinished task. Beating the
 * demon at the village's east exit (kind 17) finishes task 0.
 */
public final class TaskData {
    static short[][] taskRows;
    GameWorld game;

    TaskData(GameWorld game) {
        this.game = game;
        init();
    }

    static void init() {
        taskRows = new short[][] {{0}};
    }

    /** The lines of a task's popup. */
    Vector getTaskLines(int taskId, boolean first) {
        return game.director.wrapTaskText(taskId, 10);
    }

    /** A character of the given kind has died at (x, y). */
    void onCharacterDied(byte kind, int x, int y) {
        GameWorld.addEffect(x, y + 10 + 5, (byte) 8, 0, 0, 0);
        if (kind == 17 && taskRows[0][0] != 4) {
            taskRows[0][0] = 4;
            GameWorld.addEffect(0, 0, (byte) 13, 0, 0, 4);
        }
    }
}
