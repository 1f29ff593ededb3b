import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class TaskManager {
    private Quest[] tasks;
    private byte taskCount;
    private byte[] levels;
    private byte[] stageIndex;
    private boolean[] finished;
    private ObjectList activeIds;
    private byte[] statusCodes;

    public final void initialize() {
        statusCodes = new byte[130];
        taskCount = 20;
        levels = new byte[taskCount];
        stageIndex = new byte[taskCount];
        for (int i = 0; i < stageIndex.length; i++) {
            stageIndex[i] = -1;
        }
        finished = new boolean[taskCount];
        activeIds = new ObjectList();
    }

    public final void load(DataInputStream stream) throws Exception {
        statusCodes = new byte[130];
        taskCount = stream.readByte();
        levels = new byte[taskCount];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = stream.readByte();
        }
        stageIndex = new byte[taskCount];
        for (int i = 0; i < stageIndex.length; i++) {
            stageIndex[i] = stream.readByte();
        }
        finished = new boolean[taskCount];
        for (int i = 0; i < finished.length; i++) {
            finished[i] = stream.readBoolean();
        }
        activeIds = new ObjectList();
        byte readByte = stream.readByte();
        for (int i = 0; i < readByte; i++) {
            byte readByte1 = stream.readByte();
            activeIds.add(new Integer(readByte1));
        }
    }

    public final void save(DataOutputStream stream) throws Exception {
        stream.writeByte(taskCount);
        for (int i = 0; i < levels.length; i++) {
            stream.writeByte(levels[i]);
        }
        for (int i = 0; i < stageIndex.length; i++) {
            stream.writeByte(stageIndex[i]);
        }
        for (int i = 0; i < finished.length; i++) {
            stream.writeBoolean(finished[i]);
        }
        stream.writeByte(activeIds.size);
        for (int i = 0; i < activeIds.size; i++) {
            stream.writeByte(((Integer) activeIds.get(i)).byteValue());
        }
    }

    public final void loadTasks() {
        Quest[] quests = null;
        try {
            InputStream resourceAsStream = TaskManager.class.getResourceAsStream("/qubin");
            DataInputStream stream;
            long skip = (stream = new DataInputStream(resourceAsStream)).readUnsignedByte();
            stream.skip(skip);
            int questCount;
            quests = new Quest[questCount = stream.readUnsignedShort()];
            for (byte index = 0; index < questCount; index++) {
                quests[index] = new Quest();
                quests[index].type = index;
                quests[index].title = stream.readUTF();
                stream.readUTF();
                quests[index].state = stream.readByte();
                quests[index].difficulty = stream.readByte();
                quests[index].expReward = stream.readShort();
                byte readByte = stream.readByte();
                quests[index].repeatable = readByte != 0;
                stream.readByte();
                quests[index].goldReward = stream.readInt();
                short[] ss = new short[4];
                byte[] bs = new byte[4];
                int rewardCount = 0;
                for (int r = 0; r < ss.length; r++) {
                    ss[r] = stream.readShort();
                    bs[r] = stream.readByte();
                    if (bs[r] > 0) {
                        rewardCount++;
                    }
                }
                quests[index].itemRewards = new short[rewardCount];
                quests[index].flags = new byte[rewardCount];
                for (int r = 0; r < rewardCount; r++) {
                    quests[index].itemRewards[r] = ss[r];
                    quests[index].flags[r] = bs[r];
                }
                QuestState[] steps = new QuestState[5];
                int activeCount = 0;
                for (int s = 0; s < steps.length; s++) {
                    steps[s] = new QuestState();
                    steps[s].id = stream.readShort();
                    steps[s].text = stream.readUTF();
                    steps[s].target = stream.readShort();
                    steps[s].kind = stream.readByte();
                    if (steps[s].kind == 2) {
                        steps[s].param = stream.readShort();
                        steps[s].threshold = stream.readByte();
                        stream.readShort();
                        stream.readByte();
                    } else if (steps[s].kind == 1) {
                        stream.readShort();
                        stream.readByte();
                        steps[s].param = stream.readShort();
                        steps[s].threshold = stream.readByte();
                    } else {
                        stream.readShort();
                        stream.readByte();
                        stream.readShort();
                        stream.readByte();
                    }
                    if (steps[s].id != 0) {
                        activeCount++;
                    }
                }
                quests[index].steps = new QuestState[activeCount];
                for (int s = 0; s < activeCount; s++) {
                    quests[index].steps[s] = steps[s];
                }
                for (int s = 0; s < activeCount; s++) {
                    for (int t = s + 1; t < activeCount; t++) {
                        if (quests[index].steps[t].id < quests[index].steps[s].id) {
                            QuestState temp = quests[index].steps[t];
                            quests[index].steps[t] = quests[index].steps[s];
                            quests[index].steps[s] = temp;
                        }
                    }
                }
                if (quests[index].steps.length == 0) {
                    System.out.println(new StringBuffer().append(index)
                            .append("\u53f7\u4efb\u52a1\u6ca1\u6307\u5b9a\u4efb\u52a1\u9636\u6bb5\uff0c\u8fd0\u884c\u65f6\u4f1a\u62a5\u9519\uff01\uff01\uff01")
                            .toString());
                }
            }
            stream.close();
            resourceAsStream.close();
            System.gc();
        } catch (Exception e1) {
            Exception e2 = e1;
            e1.printStackTrace();
        }
        tasks = quests;
    }

    private void advanceStage(int index, boolean advance) {
        Quest quest;
        byte state = (quest = tasks[index]).state;
        stageIndex[state]++;
        finished[state] = false;
        if (stageIndex[state] >= quest.steps.length) {
            stageIndex[state] = -1;
            if (advance) {
                levels[state]++;
                return;
            }
        } else {
            byte stage = stageIndex[state];
            if (quest.steps[stage].kind == 1) {
                GameCanvas.killCounts[quest.steps[stage].param] = 0;
            }
        }
    }

    private void clearTask(int i) {
        stageIndex[i] = -1;
        finished[i] = false;
    }

    public final Quest getTask(int i) {
        return tasks[i];
    }

    public final Quest findTaskByLevel(int i) {
        int level = getLevel(i);
        Quest quest = null;
        for (int k = 0; k < tasks.length; k++) {
            if (tasks[k].state == i && tasks[k].difficulty == level) {
                quest = tasks[k];
            }
        }
        return quest;
    }

    private Quest findTask(int state, int difficulty) {
        Quest quest = null;
        for (int k = 0; k < tasks.length; k++) {
            if (tasks[k].state == state && tasks[k].difficulty == difficulty) {
                quest = tasks[k];
            }
        }
        return quest;
    }

    private int getLevel(int i) {
        return levels[i];
    }

    public final int getStageId(int i) {
        Quest quest = tasks[i];
        byte stage;
        if ((stage = stageIndex[quest.state]) == -1) {
            return 0;
        }
        return quest.steps[stage].id;
    }

    // 0 while the chain has no stage taken
    public final int getStatus(int i) {
        return stageIndex[i] + 1;
    }

    public final boolean isFinished(int i) {
        return finished[i];
    }

    public final boolean isLastStage(int i) {
        Quest quest = findTaskByLevel(i);
        if (stageIndex[i] == quest.steps.length - 1) {
            return true;
        }
        return false;
    }

    // Encoded as level * 1000 + stage id * 10 + (9 when finished, else 0).
    public final int encodeState(int i) {
        int stageFlag = finished[i] ? 9 : 0;
        int level = getLevel(i);
        Quest quest = findTaskByLevel(i);
        int stageId = 0;
        if (quest != null) {
            stageId = getStageId(quest.type);
        }
        return level * 1000 + stageId * 10 + stageFlag;
    }

    public final void setState(int state, int encoded) {
        System.out.println(new StringBuffer().append("\u8bbe\u7f6e\u4e3a:").append(encoded).toString());
        int level = encoded / 1000;
        int stageLevel = (encoded - level * 1000) / 10;
        int matchIndex = -1;
        Quest quest = findTask(state, level);
        if (stageLevel > 0) {
            for (int k = 0; k < quest.steps.length; k++) {
                System.out.println(quest.steps[k].id);
                if (stageLevel == quest.steps[k].id) {
                    matchIndex = k;
                    break;
                }
            }
        }
        int flag = encoded - encoded / 10 * 10;
        abandonTask(quest.type);
        levels[state] = (byte) level;
        stageIndex[state] = (byte) matchIndex;
        finished[state] = flag == 9;
        byte stage = stageIndex[state];
        if (stage >= 0 && quest.steps[stage].kind == 1) {
            GameCanvas.killCounts[quest.steps[stage].param] = 0;
        }
        if (stage >= 0) {
            activeIds.add(new Integer(quest.type));
        }
    }

    public final QuestState getCurrentStage(int i) {
        Quest quest = findTaskByLevel(i);
        byte stage;
        if ((stage = stageIndex[quest.state]) == -1) {
            return null;
        }
        return quest.steps[stage];
    }

    public final QuestState getNextStage(int i) {
        Quest quest = findTaskByLevel(i);
        byte stage;
        if ((stage = stageIndex[quest.state]) + 1 < quest.steps.length) {
            return quest.steps[stage + 1];
        }
        return null;
    }

    public final Quest[] getReadyTasks(int i) {
        ObjectList ready = new ObjectList();
        for (int k = 0; k < tasks.length; k++) {
            int levelMatch = getLevel(tasks[k].state) == tasks[k].difficulty ? 1 : 0;
            int readyFlag = 0;
            if (stageIndex[tasks[k].state] == -1 && tasks[k].expReward == i) {
                readyFlag = 1;
            }
            if (levelMatch != 0 && readyFlag != 0) {
                ready.add(tasks[k]);
            }
        }
        Quest[] quests = new Quest[ready.size];
        for (int k = 0; k < quests.length; k++) {
            quests[k] = (Quest) ready.get(k);
        }
        return quests;
    }

    public final void acceptTask(int i) {
        activeIds.add(new Integer(i));
        advanceStage(i, !getTask(i).repeatable);
    }

    public final void finishTask(int i) {
        activeIds.remove(new Integer(i));
        Quest quest = getTask(i);
        advanceStage(i, !quest.repeatable);
        if (quest.goldReward > 0) {
            GameCanvas.gold += quest.goldReward;
        }
    }

    public final void claimTask(int i) {
        Quest quest = getTask(i);
        advanceStage(i, !quest.repeatable);
        if (quest.goldReward > 0) {
            GameCanvas.gold += quest.goldReward;
        }
    }

    private void abandonTask(int i) {
        activeIds.remove(new Integer(i));
        clearTask(getTask(i).state);
    }

    public final byte getMark(int i) {
        return statusCodes[i];
    }

    public final Quest[] getActiveTasks() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < activeIds.size; i++) {
            list.add(getTask(((Integer) activeIds.get(i)).intValue()));
        }
        Quest[] quests = new Quest[list.size];
        for (int i = 0; i < quests.length; i++) {
            quests[i] = (Quest) list.get(i);
        }
        return quests;
    }

    public final Quest[] getVisibleTasks() {
        Quest[] all = getActiveTasks();
        int count = 0;
        if (all.length == 0) {
            return null;
        }
        if (hasRootTask() && all.length == 1) {
            return null;
        }
        Quest[] visible;
        if (hasRootTask()) {
            visible = new Quest[all.length - 1];
        } else {
            visible = new Quest[all.length];
        }
        for (int k = 0; k < all.length; k++) {
            if (all[k].state != 0) {
                visible[count] = all[k];
                count++;
            }
        }
        return visible;
    }

    public final Quest getRootTask() {
        Quest[] all = getActiveTasks();
        Quest root = null;
        for (int k = 0; k < all.length; k++) {
            if (all[k].state == 0) {
                root = all[k];
            }
        }
        return root;
    }

    public final boolean hasRootTask() {
        Quest[] all = getActiveTasks();
        boolean found = false;
        for (int k = 0; k < all.length; k++) {
            if (all[k].state == 0) {
                found = true;
            }
        }
        return found;
    }

    public final void refreshStatus() {
        for (int k = 0; k < activeIds.size; k++) {
            int taskId = (Integer) activeIds.get(k);
            Quest quest = tasks[taskId];
            QuestState step;
            if ((step = getCurrentStage(quest.state)).kind == 1) {
                if (GameCanvas.killCounts[step.param] < step.threshold) {
                    continue;
                }
            } else if (step.kind == 2) {
                Hero piece = EquipManager.getPiece(step.param);
                byte quality = 0;
                if (piece != null) {
                    quality = piece.count;
                }
                if (quality >= step.threshold) {
                    finished[quest.state] = true;
                    continue;
                }
                finished[quest.state] = false;
                continue;
            }
            finished[quest.state] = true;
        }
        rebuildMarks();
    }

    private void rebuildMarks() {
        statusCodes = new byte[130];
        for (int k = 0; k < this.taskCount; k++) {
            Quest quest;
            if ((quest = findTaskByLevel(k)) != null) {
                byte stage;
                if ((stage = stageIndex[quest.state]) == -1) {
                    statusCodes[quest.expReward] = 1;
                } else {
                    statusCodes[quest.expReward] = 0;
                }
            }
        }
        for (int k = 0; k < activeIds.size; k++) {
            int taskId = (Integer) activeIds.get(k);
            Quest quest = tasks[taskId];
            byte stage;
            if ((stage = stageIndex[quest.state]) >= 0 && finished[quest.state]) {
                statusCodes[quest.steps[stage].target] = 2;
            }
        }
    }
}
