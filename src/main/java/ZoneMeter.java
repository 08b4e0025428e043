/**
 * Gauge whose position is checked against up to six ranges,
 * stored as [from, to, type] triples.
 */
final class ZoneMeter {

    public int state;
    public int mode;
    // timing
    long startTime;
    long accumulatedTime;
    long pausedTime;
    long duration;
    // current meter position
    public int position;
    boolean moved;
    public int speedParam;
    // ranges as [from, to, type, ...]
    public int[] ranges;
    // number of ranges in use
    public int rangeCount;
    // owner's data table
    public int[] data;

    /**
     * ranges holds six [from, to, type] triples, so rangeCount must stay at or below 6.
     */
    public ZoneMeter() {
        state = 0;
        mode = -1;
        ranges = new int[18];
    }

    public final void start(int[] owner, int rangeCount, int duration, int mode, int speed) {
        this.data = owner;
        this.rangeCount = rangeCount;
        this.duration = duration;
        this.mode = mode;
        this.speedParam = speed;
        state = 1;
        startTime = System.currentTimeMillis();
        pausedTime = 0;
        accumulatedTime = 0;

        if (this.mode == 3) {
            position = 0;
            if (this.data != null) {
                // A checksum above 0xf00 skips the run and goes straight to state 4.
                int total = MathUtil.checksum(Engine.table, this.data);
                if (total > 0xf00) {
                    state = 4;
                    return;
                }
            }
        } else {
            int roll = MathUtil.nextInt() % 100;
            // A roll below 50 starts low at roll % 25, otherwise high at 75 + roll % 25. For
            // example, 37 gives 12 and 81 gives 81. The low branch returns before moved is reset.
            if (roll < 50) {
                // start from low end
                position = roll % 25;
                return;
            } else {
                // start from high end
                position = 75 + roll % 25;
            }
            moved = false;
        }
    }

    public final void endPending() {
        // Only a running meter (state 1) is cancelled.
        if (state == 1) {
            state = 0;
        }
    }

    public final void release() {
        state = 2;
        if (this.data != null) {
            // clear the owner's flag bits
            Units.teams[this.data[12]].flags &= 0xfffffe6f;
        }
        this.data = null;
        Units.selected = null;
    }

    public final int getPhaseCode() {
        // State 0 reports the range type as 1..3. States 1, 3 and 4 report 0, and anything else
        // reports 1.
        if (state == 0) {
            if (getRangeType() == 1) {
                return 2;
            }
            if (getRangeType() == 2) {
                return 3;
            }
            return 1;
        }
        if (state == 1 || state == 3 || state == 4) {
            return 0;
        }
        return 1;
    }

    public final boolean isActive() {
        return state == 1 || state == 4;
    }

    public final int getRangeType() {
        // Bounds are inclusive, the first matching range wins, and 0 means no range matched.
        int pos = this.position;
        for (int i = 0; i < this.rangeCount; i++) {
            if (pos >= ranges[i * 3] && pos <= ranges[i * 3 + 1]) {
                return ranges[i * 3 + 2];
            }
        }
        return 0;
    }

    public final int getRangeOffset() {
        int pos = this.position;
        // Gives the signed distance to the nearest type-1 range: negative below it, positive above
        // it. Inside a range nothing updates, so [40, 60, 1] gives -10 at 30, 10 at 70 and 100 at
        // 50.
        int best = 100;
        for (int i = 0; i < this.rangeCount; i++) {
            if (ranges[i * 3 + 2] == 1) {
                if (pos < ranges[i * 3]) {
                    if (MathUtil.abs(best) > ranges[i * 3] - pos) {
                        best = pos - ranges[i * 3];
                    }
                } else if (pos > ranges[i * 3 + 1]) {
                    if (MathUtil.abs(best) > pos - ranges[i * 3 + 1]) {
                        best = pos - ranges[i * 3 + 1];
                    }
                }
            }
        }
        if (mode == 1) {
            best = MathUtil.abs(best);
            // flag when between the end of the first range and the start of the second
            if (pos > ranges[1] && pos < ranges[3]) {
                best |= 0x400;
            }
        }
        return best;
    }

    /**
     * Scales base by (offset - 50) / 50; offsets above 100 return base unchanged.
     */
    public static int applyBalance(int base, int offset) {
        // Truncates toward zero. For example, base 20 gives 10 at offset 75, -10 at 25 and 0 at
        // 50.
        if (offset <= 100) {
            return (offset - 50) * base / 50;
        }
        return base;
    }

    /**
     * Moves powerDelta toward 100 by an amount scaled by bonus and level.
     */
    public static int adjustForLevel(int powerDelta, int bonus, int level) {
        if (bonus <= 0) {
            return powerDelta;
        }
        // The divisor is 486 + (level - 5120) / 128, floored. For example, delta 20, bonus 50 and
        // level 5120 give 20 + 4000 / 486 = 28.
        return powerDelta + bonus * (100 - powerDelta) / ((level - 5120 << 1 >> 8) + 486);
    }
}
