/*
 * Tracks quest progress chain by chain. loadTasks parses the /qubin resource into tasks, where
 * each quest's type equals its index, and its chain and level place it in a sequence. For each
 * chain, levels holds the current level, stageIndex the current step or -1, and finished whether
 * that step is complete. initialize or load must run before any query, and loadTasks before any
 * task lookup. Accepting, finishing and claiming move a chain through its steps via advanceStage,
 * refreshStatus recomputes finished from kill and item counts, and rebuildMarks turns the result
 * into marks read by getMark.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class TaskManager {
    /**
     * Indexed by quest number; acceptTask, finishTask and the other quest-index methods use this
     * index.
     */
    private Quest[] tasks;
    private byte taskCount;
    /**
     * Current level per chain; the chain's current quest is the one whose level matches it.
     */
    private byte[] levels;
    /**
     * Index into the current quest's steps, or -1 when the chain has no step taken.
     */
    private byte[] stageIndex;
    private boolean[] finished;
    /**
     * Quest indexes held as Integer objects, in the order they were added.
     */
    private ObjectList activeIds;
    /**
     * 130 marks indexed by giver or step target id: 1 means a quest can be picked up, 0 means the
     * giver's chain is in progress, 2 marks a finished step's target.
     */
    private byte[] statusCodes;

    /**
     * New game state: twenty chains, all at level 0 with no step and nothing finished.
     */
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

    /**
     * Reads the layout that save writes. The chain count comes from the stream, and the marks stay
     * zero until refreshStatus rebuilds them.
     */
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
        byte activeCount = stream.readByte();
        for (int i = 0; i < activeCount; i++) {
            activeIds.add(new Integer(stream.readByte()));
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
        // The active count and each quest index are written as single bytes.
        stream.writeByte(activeIds.size);
        for (int i = 0; i < activeIds.size; i++) {
            stream.writeByte(((Integer) activeIds.get(i)).byteValue());
        }
    }

    /**
     * If reading throws, the trace is printed and tasks still gets whatever was built: null if the
     * failure came before the array was made, otherwise an array with empty slots for unread
     * quests.
     */
    public final void loadTasks() {
        Quest[] quests = null;
        try {
            InputStream resourceAsStream = TaskManager.class.getResourceAsStream("/qubin");
            DataInputStream stream;
            // The first byte gives the length of a header, which is skipped.
            long skip = (stream = new DataInputStream(resourceAsStream)).readUnsignedByte();
            stream.skip(skip);
            int questCount;
            quests = new Quest[questCount = stream.readUnsignedShort()];
            for (byte index = 0; index < questCount; index++) {
                quests[index] = new Quest();
                quests[index].type = index;
                quests[index].title = stream.readUTF();
                stream.readUTF();
                quests[index].chain = stream.readByte();
                quests[index].level = stream.readByte();
                quests[index].giverId = stream.readShort();
                quests[index].repeatable = stream.readByte() != 0;
                stream.readByte();
                quests[index].goldReward = stream.readInt();
                short[] rewardIds = new short[4];
                byte[] rewardCounts = new byte[4];
                int rewardCount = 0;
                // Each quest has four reward slots; rewardCount counts those with a positive
                // count, and the next loop keeps slots 0 to rewardCount - 1.
                for (int r = 0; r < rewardIds.length; r++) {
                    rewardIds[r] = stream.readShort();
                    rewardCounts[r] = stream.readByte();
                    if (rewardCounts[r] > 0) {
                        rewardCount++;
                    }
                }
                quests[index].itemRewards = new short[rewardCount];
                quests[index].rewardCounts = new byte[rewardCount];
                for (int r = 0; r < rewardCount; r++) {
                    quests[index].itemRewards[r] = rewardIds[r];
                    quests[index].rewardCounts[r] = rewardCounts[r];
                }
                // Each of the five step records has the same layout: id, text, target, kind, then
                // two short and byte pairs. Kind 2 takes param and threshold from the first pair,
                // kind 1 from the second, and other kinds use neither.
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
                    // Steps with a non-zero id are counted, and the first activeCount of them are
                    // kept.
                    if (steps[s].id != 0) {
                        activeCount++;
                    }
                }
                quests[index].steps = new QuestState[activeCount];
                for (int s = 0; s < activeCount; s++) {
                    quests[index].steps[s] = steps[s];
                }
                // Exchange sort, ascending by id, so stage order follows id: ids 30, 10, 20 become
                // 10, 20, 30.
                for (int s = 0; s < activeCount; s++) {
                    for (int t = s + 1; t < activeCount; t++) {
                        if (quests[index].steps[t].id < quests[index].steps[s].id) {
                            QuestState temp = quests[index].steps[t];
                            quests[index].steps[t] = quests[index].steps[s];
                            quests[index].steps[s] = temp;
                        }
                    }
                }
                // Prints the quest index and a message when a quest ends up with no steps.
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
            e1.printStackTrace();
        }
        tasks = quests;
    }

    /**
     * Moves the quest's chain to its next step, so from -1 it enters step 0, and clears finished.
     * Going past the last step resets the chain to -1 and, when advance is true, raises its level
     * so findTaskByLevel returns the next quest: with three steps, index 2 becomes 3, then -1, and
     * the level goes up by one. Entering a kind 1 step resets the kill counter named by its param.
     */
    private void advanceStage(int index, boolean advance) {
        Quest quest;
        byte chain = (quest = tasks[index]).chain;
        stageIndex[chain]++;
        finished[chain] = false;
        if (stageIndex[chain] >= quest.steps.length) {
            stageIndex[chain] = -1;
            if (advance) {
                levels[chain]++;
                return;
            }
        } else {
            byte stage = stageIndex[chain];
            if (quest.steps[stage].kind == 1) {
                GameCanvas.killCounts[quest.steps[stage].param] = 0;
            }
        }
    }

    /**
     * Takes a chain number, not a quest index.
     */
    private void clearTask(int i) {
        stageIndex[i] = -1;
        finished[i] = false;
    }

    public final Quest getTask(int i) {
        return tasks[i];
    }

    /**
     * Takes a chain number and returns the quest at that chain's current level; when several match
     * the last one wins, and it returns null when none does.
     */
    public final Quest findTaskByLevel(int i) {
        int level = getLevel(i);
        Quest quest = null;
        for (int k = 0; k < tasks.length; k++) {
            if (tasks[k].chain == i && tasks[k].level == level) {
                quest = tasks[k];
            }
        }
        return quest;
    }

    private Quest findTask(int chain, int level) {
        Quest quest = null;
        for (int k = 0; k < tasks.length; k++) {
            if (tasks[k].chain == chain && tasks[k].level == level) {
                quest = tasks[k];
            }
        }
        return quest;
    }

    private int getLevel(int i) {
        return levels[i];
    }

    /**
     * Takes a quest index but reads its chain's step, returning that step's id, or 0 when the
     * chain has no step.
     */
    public final int getStageId(int i) {
        Quest quest = tasks[i];
        byte stage;
        if ((stage = stageIndex[quest.chain]) == -1) {
            return 0;
        }
        return quest.steps[stage].id;
    }

    // 0 while the chain has no stage taken
    public final int getStatus(int i) {
        // Otherwise it is the step index plus one, so the first step gives 1.
        return stageIndex[i] + 1;
    }

    public final boolean isFinished(int i) {
        return finished[i];
    }

    /**
     * Needs a quest at the chain's current level; true when the chain is on that quest's final
     * step.
     */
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
        // Example: level 2, step id 15, finished gives 2000 + 150 + 9 = 2159.
        return level * 1000 + stageId * 10 + stageFlag;
    }

    /**
     * Decodes the encodeState form and forces the chain into it: 2159 gives level 2, step id 15
     * and flag 9. A step id of 0, or one the quest lacks, leaves matchIndex at -1, so the chain
     * ends with no step. findTask must find a quest for this chain and level.
     */
    public final void setState(int chain, int encoded) {
        System.out.println(new StringBuffer().append("\u8bbe\u7f6e\u4e3a:").append(encoded).toString());
        int level = encoded / 1000;
        int stageId = (encoded - level * 1000) / 10;
        int matchIndex = -1;
        Quest quest = findTask(chain, level);
        if (stageId > 0) {
            for (int k = 0; k < quest.steps.length; k++) {
                System.out.println(quest.steps[k].id);
                if (stageId == quest.steps[k].id) {
                    matchIndex = k;
                    break;
                }
            }
        }
        // The last decimal digit; only 9 marks the step finished.
        int flag = encoded - encoded / 10 * 10;
        // Removes the quest from activeIds and clears the chain first, because clearTask would
        // otherwise overwrite the values written next.
        abandonTask(quest.type);
        levels[chain] = (byte) level;
        stageIndex[chain] = (byte) matchIndex;
        finished[chain] = flag == 9;
        byte stage = stageIndex[chain];
        if (stage >= 0 && quest.steps[stage].kind == 1) {
            GameCanvas.killCounts[quest.steps[stage].param] = 0;
        }
        // Only a chain that has a step is made active again.
        if (stage >= 0) {
            activeIds.add(new Integer(quest.type));
        }
    }

    /**
     * Returns null when the chain has no step; needs a quest at the chain's current level.
     */
    public final QuestState getCurrentStage(int i) {
        Quest quest = findTaskByLevel(i);
        byte stage;
        if ((stage = stageIndex[quest.chain]) == -1) {
            return null;
        }
        return quest.steps[stage];
    }

    /**
     * From -1 this returns the first step; on the last step it returns null.
     */
    public final QuestState getNextStage(int i) {
        Quest quest = findTaskByLevel(i);
        byte stage;
        if ((stage = stageIndex[quest.chain]) + 1 < quest.steps.length) {
            return quest.steps[stage + 1];
        }
        return null;
    }

    /**
     * Takes a giver id. It returns, in quest order, quests at their chain's current level whose
     * chain has no step and whose giver matches.
     */
    public final Quest[] getReadyTasks(int i) {
        ObjectList ready = new ObjectList();
        for (int k = 0; k < tasks.length; k++) {
            int levelMatch = getLevel(tasks[k].chain) == tasks[k].level ? 1 : 0;
            int readyFlag = 0;
            if (stageIndex[tasks[k].chain] == -1 && tasks[k].giverId == i) {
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

    /**
     * Drops the quest from activeIds, then advances. After the last step a non-repeatable quest
     * raises its chain level, while a repeatable one keeps the level, so getReadyTasks can offer
     * it again. A positive goldReward is added to GameCanvas.gold.
     */
    public final void finishTask(int i) {
        activeIds.remove(new Integer(i));
        Quest quest = getTask(i);
        advanceStage(i, !quest.repeatable);
        if (quest.goldReward > 0) {
            GameCanvas.gold += quest.goldReward;
        }
    }

    /**
     * Same advance and gold as finishTask, but activeIds is left unchanged.
     */
    public final void claimTask(int i) {
        Quest quest = getTask(i);
        advanceStage(i, !quest.repeatable);
        if (quest.goldReward > 0) {
            GameCanvas.gold += quest.goldReward;
        }
    }

    /**
     * Takes a quest index and clears the whole chain that quest belongs to.
     */
    private void abandonTask(int i) {
        activeIds.remove(new Integer(i));
        clearTask(getTask(i).chain);
    }

    /**
     * The index is a giver or target id from 0 to 129.
     */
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

    /**
     * Active quests outside chain 0, or null when there are none. The array length is the active
     * count minus one whenever any chain-0 quest is active.
     */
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
            if (all[k].chain != 0) {
                visible[count] = all[k];
                count++;
            }
        }
        return visible;
    }

    /**
     * The last active chain-0 quest, or null.
     */
    public final Quest getRootTask() {
        Quest[] all = getActiveTasks();
        Quest root = null;
        for (int k = 0; k < all.length; k++) {
            if (all[k].chain == 0) {
                root = all[k];
            }
        }
        return root;
    }

    public final boolean hasRootTask() {
        Quest[] all = getActiveTasks();
        boolean found = false;
        for (int k = 0; k < all.length; k++) {
            if (all[k].chain == 0) {
                found = true;
            }
        }
        return found;
    }

    /**
     * For each active quest, reads its chain's current step, which must exist. Kind 1 sets
     * finished only once the kill count reaches the threshold and otherwise leaves finished
     * unchanged: with threshold 5, 3 kills change nothing and 5 kills finish it. Kind 2 sets
     * finished true or false by comparing the held item count with the threshold, counting 0 when
     * getPiece returns null. Every other kind is finished at once.
     */
    public final void refreshStatus() {
        for (int k = 0; k < activeIds.size; k++) {
            int taskId = (Integer) activeIds.get(k);
            Quest quest = tasks[taskId];
            QuestState step;
            if ((step = getCurrentStage(quest.chain)).kind == 1) {
                if (GameCanvas.killCounts[step.param] < step.threshold) {
                    continue;
                }
            } else if (step.kind == 2) {
                Hero piece = EquipManager.getPiece(step.param);
                byte count = 0;
                if (piece != null) {
                    count = piece.count;
                }
                if (count >= step.threshold) {
                    finished[quest.chain] = true;
                    continue;
                }
                finished[quest.chain] = false;
                continue;
            }
            finished[quest.chain] = true;
        }
        rebuildMarks();
    }

    /**
     * Starts from all zeros. In the first pass, each chain with a current quest marks its giver 1
     * when the chain has no step and 0 otherwise, so a later chain with the same giver overwrites
     * an earlier one. In the second pass, each active quest on a finished step marks that step's
     * target 2, which overrides the first pass.
     */
    private void rebuildMarks() {
        statusCodes = new byte[130];
        for (int k = 0; k < this.taskCount; k++) {
            Quest quest;
            if ((quest = findTaskByLevel(k)) != null) {
                if (stageIndex[quest.chain] == -1) {
                    statusCodes[quest.giverId] = 1;
                } else {
                    statusCodes[quest.giverId] = 0;
                }
            }
        }
        for (int k = 0; k < activeIds.size; k++) {
            int taskId = (Integer) activeIds.get(k);
            Quest quest = tasks[taskId];
            byte stage;
            if ((stage = stageIndex[quest.chain]) >= 0 && finished[quest.chain]) {
                statusCodes[quest.steps[stage].target] = 2;
            }
        }
    }
}
