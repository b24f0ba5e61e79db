package unnamed;

/** Sprite's base type: the first commit names it, and no caller reads a member of it. */
abstract class SpriteBase {
}
