package unnamed;

/** Sprite's base type; no caller reads a member of it. */
abstract class SpriteBase {
}
