/*
 * A Slot that declares no members of its own.
 */
package unnamed;

final class PowerUp extends Slot {
}
