// placeholder: filled in by the status/talent work
public class StatusMenu extends ActionMenu {
    public StatusMenu(GameCanvas owner) {
        super(owner, null, 0, 0, 0, 0);
    }
}
