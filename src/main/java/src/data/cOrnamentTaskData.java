/*
 * Tracks a 52-week cycle of four chained weekly tasks, keeping each week's remaining counts in one
 * flat player-data array indexed (week-1)*4 + (task-1). setupOrnamentCollections first creates the
 * shared instance through init, then fills every slot from getTotalTaskCount and sets the week's
 * end time. Game events call advanceTask1 to advanceTask4, and each later task only moves once the
 * one before it is at zero. The array is loaded lazily on first use and is written back only by
 * saveOrnamentTaskData.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

public class cOrnamentTaskData
{
    /**
     * Task numbers are 1-based, and a task's slot within its week is the number minus one; task 3
     * has no constant and is addressed by the literal 3 or offset 2.
     */
    public static int ORNAMENT_TASK=1;
    public static int POWERUP_TASK=2;
    public static int CHOC_CHAINS_TASK=4;

    /**
     * Shared instance made by init; the static getTotalTaskCount reads task variants through it
     * for tasks 2 and 4, so it must exist before those counts are asked for.
     */
    public static cOrnamentTaskData thisPtr;

    /**
     * Remaining counts, four per week, null until first loaded from player data.
     */
    public int[] ornamentTaskData=null;
    public int currentWeek;

    /**
     * Last task whose count actually dropped, or -1 when none has.
     */
    private int lastTaskAdvanced;

	public static int[] task1Counts = new int[8];
	public static int[] task2Counts = new int[8];
	public static int[] task4Counts = new int[8];

    public cOrnamentTaskData()
    {
        thisPtr=this;
        lastTaskAdvanced=-1;
        currentWeek=cPlayerData.getInteger(cPlayerData.ORNAMENT_CURRENT_WEEK);
        // Capped at 52, the last week the array holds.
        if (currentWeek>52)
            currentWeek=52;
    }

    public static void init()
    {
        // Only the first call builds the instance; later calls keep the existing one and its
        // cached array.
        if (thisPtr==null)
        {
            cMain.thisPtr.fbInstantGames.setBool("cOrnamentTaskData_Init_Called",true);

            thisPtr = new cOrnamentTaskData();
        }
    }

	public static int getTotalTaskCount(int week, int taskNum)
	{
		// Counts grow linearly with the week from this base. Week 1 gives base 611.5: task 1 is
		// (int)(611.5*0.55)=336, task 2 (variant 0) is 66, task 3 is 2 and task 4 (variant 0) is
		// 125. Any other task number gives 0.
		float base = week * 11.5f + 600.0f;
		if(taskNum == ORNAMENT_TASK)
		{
			return (int) (base * 0.55f);
		}
		else if(taskNum == POWERUP_TASK) {
			// scale depends on which powerup task this week uses
			int workingOn = thisPtr.getTask2WorkingOn(week);
			float scale = 0.0f;
			// Week 2 (variant 1) has base 623, and 623*0.012=7.476 truncates to 7; week 3 (variant
			// 2) gives 634.5*0.0066, truncated to 4.
			if(workingOn == 2)
				scale = 0.0066f;
			else if(workingOn == 1)
				scale = 0.012f;
			else if(workingOn == 0)
				scale = 0.1083f;
			return (int) (base * scale);
		}
		else if(taskNum == 3)
		{
			// Rises by one every 8 weeks: weeks 1-8 need 2, weeks 9-16 need 3, and week 52 needs
			// 8.
			return (week-1)/8 + 2;
		}
		else if(taskNum == CHOC_CHAINS_TASK )
		{
			// scale depends on which choc chain task this week uses
			int workingOn = thisPtr.getTask4WorkingOn(week);
			float scale = 0.0f;
			// Week 2 (variant 1) gives 623*0.58=361.34, truncated to 361.
			if(workingOn == 1)
				scale = 0.58f;
			else if(workingOn == 0)
				scale = 0.205f;
			return (int) (base * scale);
		}

		return 0;
	}

	public int getCurrentWeek() { return currentWeek; }

    /**
     * Tasks unlock in order, so the first task of the current week with a count left is the active
     * one; if every count is zero it falls back to 1.
     */
    public int getTaskWorkingOn()
    {
        int t;
        for(t=1;t<5;t++)
        {
			if(getTaskCountLeft(currentWeek, t) > 0)
            	return t;
        }
        return 1;
    }

    public boolean areTasksComplete()
    {
		// Checking task 4 alone is enough, since advanceTask4 only lowers it after tasks 1 to 3
		// are at zero.
		if(getTaskCountLeft(currentWeek, CHOC_CHAINS_TASK) > 0)
            return false;
        return true;
    }

    public int getTaskCountLeft(int _currentWeek, int task)
    {
        // Loaded once and passed through cMain.verifyOrnamentData with the caller's name; later
        // calls reuse this array, so changes stay in memory until saveOrnamentTaskData runs.
        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.getTaskCountLeft(...)");
        }

        int ordinalWeek=_currentWeek-1;

        // Week 1 task 1 reads slot 0, and week 2 task 3 reads slot 6.
        return ornamentTaskData[(ordinalWeek*4) + (task-1)];
    }

    public void saveOrnamentTaskData()
    {
        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.saveOrnamentTaskData(...)");
        }

        cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS,ornamentTaskData,true);
    }

    // ornament tasks
    public int getTask1WorkingOn() { return getTask1WorkingOn(currentWeek); }
    public int getTask1WorkingOn(int week)
    {
        // Ornament variant for the week, cycling 0 to 5: weeks 1 and 7 both give 0.
        return (week-1)%6;
    }

    // powerups tasks
    public int getTask2WorkingOn() { return getTask2WorkingOn(currentWeek); }
    public int getTask2WorkingOn(int week)
    {
        // Cycles 0, 1, 2 and picks the powerup scale in getTotalTaskCount.
        return (week-1)%3;
    }

    // choc chain tasks
    public int getTask4WorkingOn() { return getTask4WorkingOn(currentWeek); }
    public int getTask4WorkingOn(int week)
    {
        // Alternates 0 and 1 by week; week 1 gives 0.
        return (week-1)%2;
    }

	/**
	 * Read-and-clear, so a second call with no new advance in between returns -1.
	 */
	public int getLastAdvancedTask() { int j = lastTaskAdvanced; lastTaskAdvanced = -1; return j; }

    public boolean advanceTask1(int level, int ornamentQty)
    {
        int task_workingon=getTask1WorkingOn();
        boolean update=false;
        int week, weeklyTaskIndex;
        // Every task needs the level at or above getMinLevelRequired and a quantity equal to this
        // week's variant; the result is true only when the count actually dropped, and
        // lastTaskAdvanced is left unchanged otherwise.
        if (level<getMinLevelRequired(currentWeek)) return update;
        if (task_workingon!=ornamentQty) return update;

        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.advanceTask1(...)");
        }

        week=currentWeek;
        weeklyTaskIndex=((week-1)*4) + ORNAMENT_TASK-1;

		if(ornamentTaskData[weeklyTaskIndex] > 0) {
			ornamentTaskData[weeklyTaskIndex]--;
			// The completion event is logged only in week 1, at the moment the count reaches zero.
			if(ornamentTaskData[weeklyTaskIndex] == 0 && currentWeek == 1)
				cMain.logEvent("ornament_task_1_complete");
			update=true;
			lastTaskAdvanced = ORNAMENT_TASK;
		}

        return update;
    }

    public void advanceTask2(int level, int qty)
    {
        int task_workingon=getTask2WorkingOn();
        int week, weeklyTaskIndex;
        // Cleared first so it stays -1 when this call moves nothing.
        lastTaskAdvanced = -1;
        if (level<getMinLevelRequired(currentWeek)) return;
        if (task_workingon!=qty) return;

        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.advanceTask2(...)");
        }

        week=currentWeek;
        // This index points at task 1, and is used only to test that task 1 is finished before the
        // powerup count can drop.
        weeklyTaskIndex=((week-1)*4) + ORNAMENT_TASK-1;

        if (ornamentTaskData[weeklyTaskIndex] <= 0)
        {
            weeklyTaskIndex=((week-1)*4) + POWERUP_TASK-1;
            if (ornamentTaskData[weeklyTaskIndex] > 0)
            {
                ornamentTaskData[weeklyTaskIndex]--;
                if(ornamentTaskData[weeklyTaskIndex] == 0 && currentWeek == 1)
                    cMain.logEvent("ornament_task_2_complete");
                lastTaskAdvanced = POWERUP_TASK;
            }
        }

        return;
    }

    public void advanceTask3(int level, boolean keepGoing)
    {
        int week, weeklyTaskIndex;
        // Task 3 has no variant check and is gated only on task 2 reaching zero; it neither sets
        // nor clears lastTaskAdvanced.
        if (level<getMinLevelRequired(currentWeek)) return;

        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.advanceTask3(...)");
        }

        week=currentWeek;
        weeklyTaskIndex=((week-1)*4) + POWERUP_TASK-1;

        if (ornamentTaskData[weeklyTaskIndex] <= 0 )
        {
            // powerup task is done, so the third task is active
            weeklyTaskIndex = ((week-1) * 4) + 2;
            // A false keepGoing restarts an unfinished third task at the week's full count instead
            // of advancing it; a finished one stays done.
            if (keepGoing) {
				ornamentTaskData[weeklyTaskIndex]--;
				if(ornamentTaskData[weeklyTaskIndex] == 0 && currentWeek == 1)
					cMain.logEvent("ornament_task_3_complete");
			}
            else if (ornamentTaskData[weeklyTaskIndex] > 0)
                ornamentTaskData[weeklyTaskIndex] = getTotalTaskCount(currentWeek, 3);
        }

    }

    // choc chains tasks
    public void advanceTask4(int level, int qty)
    {
        // Works like advanceTask2, but it is gated on task 3 (slot 2) being at zero and on this
        // week's choc chain variant.
        int task_workingon=getTask4WorkingOn();
        int week, weeklyTaskIndex;
        lastTaskAdvanced = -1;
        if (level<getMinLevelRequired(currentWeek)) return;
        if (task_workingon!=qty) return;

        if (ornamentTaskData==null)
        {
            ornamentTaskData=cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData,"cOrnamentTaskData.advanceTask4(...)");
        }

        week=currentWeek;
        weeklyTaskIndex=((week-1)*4) + 2;

        if (ornamentTaskData[weeklyTaskIndex] <= 0)
        {
            weeklyTaskIndex=((week-1)*4) + CHOC_CHAINS_TASK-1;
            if (ornamentTaskData[weeklyTaskIndex] > 0)
            {
                ornamentTaskData[weeklyTaskIndex]--;
                if(ornamentTaskData[weeklyTaskIndex] == 0 && currentWeek == 1)
                    cMain.logEvent("ornament_task_4_complete");
                lastTaskAdvanced = CHOC_CHAINS_TASK;
            }
        }

        return;
    }

    public boolean hasOrnament(int index)
    {
        Boolean[] ornamentData=cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);

        // Ornament indexes are 1-based, so index 1 reads the first stored flag.
        return ornamentData[index-1];
    }

    public int getMinLevelRequired(int week)
    {
        // Every week shares this threshold of 10, so levels below 10 never advance any task.
        return 10;
    }

	public void printFinalNumbers()
	{
	}

    public static void setupOrnamentCollections()
    {
        // Reports the highest finished level whatever its value, and runs setup only once that
        // level reaches 9.
        int level = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
        cMain.thisPtr.fbInstantGames.setInt("max_level_completed", level);

        if(level >= 9)
        {
            cMain.thisPtr.fbInstantGames.setBool("setupOrnamentCollections_completed", true);
            // Must run before the fill loop, because getTotalTaskCount reads task variants through
            // the shared instance.
            init();

            // The saved flag is cleared below, so the timer and counts are reset only on the first
            // call that finds it set.
            if( cPlayerData.getBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS))
            {
                // one week, or four minutes in debug mode
                long weekLength=cMain.bDebugMode ? 240000l : 604800000l;
                long endTime=System.currentTimeMillis() + weekLength;

                cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME,endTime,false);
                cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS,false,true);

				int[] pastTasks = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
				// 52 weeks * 4 tasks
				for(int t=0;t<52;t++) {
					for(int t2=0;t2<4;t2++) {
						// Each week's four slots get their full count; for example, week 1 task 1
						// at slot 0 gets 336.
						pastTasks[(t * 4) + t2] = getTotalTaskCount(t + 1, t2 + 1);
					}
				}

                cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS,pastTasks,true);
            }

			cMain.thisPtr.fbInstantGames.setBool("setupOrnamentCollections_completed", true);
        }
    }
}
