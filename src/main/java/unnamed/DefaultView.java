package unnamed;

final class DefaultView extends Slot {
}
