/**
 * A villager on map 0: talking to it (5 while facing it) opens the dialog of its kind.
 */
public class SceneObject {
    int x;
    int y;
    int kind;

    SceneObject(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
    }
}
