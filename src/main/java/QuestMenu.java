// placeholder: filled in by the quest work
public class QuestMenu extends ActionMenu {
    public static final int LIST = 0;
    public static final int DETAIL = 1;
    public static final int TASK = 2;

    public QuestMenu(GameCanvas owner, int kind, int questId, String title, ProfileRecord task, Actor waiter) {
        super(owner, title, 0, 0, 0, 0);
    }
}
