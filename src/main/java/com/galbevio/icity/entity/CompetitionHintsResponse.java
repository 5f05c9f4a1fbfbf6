/*
 * Response wrapper whose payload is a nested CompetitionHintsResult. That result holds a list of
 * CompetitionHintsInfo entries together with the level and timing values sent with them.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class CompetitionHintsResponse extends GalbevioResponse implements Serializable {
    CompetitionHintsResult result;

    @Override
    public CompetitionHintsResult getResult() {
        return result;
    }

    public void setResult(CompetitionHintsResult result) {
        this.result = result;
    }

    /**
     * Plain serializable holder. Every field keeps its Java default until it is set, so a missing
     * info list reads as null, and level, gap_time and default_display_num read as 0.
     */
    public static class CompetitionHintsResult implements Serializable {
        int level;
        /**
         * Kept as an unparsed string, unlike gap_time, which is a long.
         */
        String start_time;
        long gap_time;
        int default_display_num;
        List<CompetitionHintsInfo> info;

        public List<CompetitionHintsInfo> getInfo() {
            return info;
        }

        public void setInfo(List<CompetitionHintsInfo> info) {
            this.info = info;
        }

        public long getGap_time() {
            return gap_time;
        }

        public void setGap_time(long gap_time) {
            this.gap_time = gap_time;
        }

        public int getDefault_display_num() {
            return default_display_num;
        }

        public void setDefault_display_num(int default_display_num) {
            this.default_display_num = default_display_num;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }
    }
}
